package core;

import android.content.ContentResolver;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

import app.AppContext;

/**
 * The kind of media a picked Uri points to, read from its MIME type.
 */
public enum ImageSourceType {
  IMAGE,
  VIDEO,
  UNKNOWN;

  /**
   * @param uri a content or file Uri, may be null
   * @return IMAGE or VIDEO by the Uri's MIME type, UNKNOWN if it is neither or cannot be told
   */
  public static ImageSourceType fromUri(Uri uri) {
    if (uri == null) {
      return UNKNOWN;
    }
    String mimeType = null;
    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
      try {
        mimeType = AppContext.getContext().getContentResolver().getType(uri);
      } catch (RuntimeException ignored) {
        mimeType = null;
      }
    }
    if (mimeType == null) {
      String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
      if (extension != null) {
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
      }
    }
    if (mimeType == null) {
      return UNKNOWN;
    } else if (mimeType.startsWith("video/")) {
      return VIDEO;
    } else if (mimeType.startsWith("image/")) {
      return IMAGE;
    }
    return UNKNOWN;
  }
}
