package ly.img.android.pesdk.backend.decoder;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.AppContext;
import app.ResourcesHolder;

import geometry.MultiRect;

import imaging.DrawableState;

import model.ImageSize;

/**
 * Reads one image and hands it out as bitmaps of the size or the part a caller asks for.
 * <p>
 * A decoder reads either an Android resource or a {@code Uri}; decoders that draw their image
 * themselves use the no-argument constructor. The size is read once and cached.
 */
public abstract class Decoder {

  private static final String ASSET_PATH_PREFIX = "/android_asset/";

  /**
   * What a decoder reads its image from.
   */
  public enum SourceType {
    RESOURCE,
    URI
  }

  /**
   * The resource read, 0 for other sources.
   */
  protected final int resourceId;

  /**
   * RESOURCE or URI; null for a decoder that draws its image itself.
   */
  protected final SourceType sourceType;

  private final Resources resources;
  private final Uri uri;
  private volatile ImageSize size = null;
  private volatile boolean exifRotationFixed = false;

  protected Decoder() {
    resources = null;
    resourceId = 0;
    uri = null;
    sourceType = null;
  }

  protected Decoder(Resources resources, int resourceId) {
    this.resources = resources;
    this.resourceId = resourceId;
    this.uri = null;
    this.sourceType = SourceType.RESOURCE;
  }

  protected Decoder(Resources resources, Uri uri) {
    this.resources = resources;
    this.resourceId = 0;
    this.uri = uri;
    this.sourceType = SourceType.URI;
  }

  /**
   * Opens the data behind the uri: files (also file:///android_asset/... assets), Android
   * resources (android.resource://package/type/name or android.resource://package/id) and
   * anything the content resolver can open.
   *
   * @throws FileNotFoundException if there is no such data or it cannot be opened
   */
  public static InputStream getInputStream(Uri uri) throws FileNotFoundException {
    if (uri == null) {
      throw new FileNotFoundException("No uri to read from");
    }
    String scheme = uri.getScheme();
    if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
      String path = uri.getPath();
      if (path == null) {
        throw new FileNotFoundException("No path in " + uri);
      }
      if (path.startsWith(ASSET_PATH_PREFIX)) {
        try {
          return AppContext.getContext().getAssets().open(path.substring(ASSET_PATH_PREFIX.length()));
        } catch (IOException e) {
          throw notFound(uri, e);
        }
      }
      return new FileInputStream(path);
    }
    if (ContentResolver.SCHEME_ANDROID_RESOURCE.equalsIgnoreCase(scheme)) {
      return openResource(uri);
    }
    InputStream stream = AppContext.getContext().getContentResolver().openInputStream(uri);
    if (stream == null) {
      throw new FileNotFoundException("Cannot open " + uri);
    }
    return stream;
  }

  /**
   * @return the uri android.resource://package/type/name of the resource
   * @throws Resources.NotFoundException if there is no such resource
   */
  public static Uri resourceToUri(Resources resources, int resourceId) {
    return new Uri.Builder()
        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
        .authority(resources.getResourcePackageName(resourceId))
        .appendPath(resources.getResourceTypeName(resourceId))
        .appendPath(resources.getResourceEntryName(resourceId))
        .build();
  }

  private static InputStream openResource(Uri uri) throws FileNotFoundException {
    String packageName = uri.getAuthority();
    List<String> segments = uri.getPathSegments();
    Context context = AppContext.getContext();
    try {
      Resources resources = packageName == null || packageName.equals(context.getPackageName())
          ? context.getResources()
          : context.getPackageManager().getResourcesForApplication(packageName);
      int id;
      if (segments.size() == 1) {
        id = Integer.parseInt(segments.get(0));
      } else if (segments.size() == 2) {
        id = resources.getIdentifier(segments.get(1), segments.get(0), packageName);
      } else {
        throw new FileNotFoundException("No resource in " + uri);
      }
      if (id == 0) {
        throw new FileNotFoundException("No resource in " + uri);
      }
      return resources.openRawResource(id);
    } catch (PackageManager.NameNotFoundException | Resources.NotFoundException | NumberFormatException e) {
      throw notFound(uri, e);
    }
  }

  private static FileNotFoundException notFound(Uri uri, Exception cause) {
    FileNotFoundException exception = new FileNotFoundException("Cannot open " + uri);
    exception.initCause(cause);
    return exception;
  }

  /**
   * The size of the image in pixels, upright if {@link #fixExifRotation()} was called; an empty
   * size if the image cannot be read.
   */
  public ImageSize getSize() {
    ImageSize result = size;
    if (result == null) {
      synchronized (this) {
        result = size;
        if (result == null) {
          result = decodeSize();
          if (result == null) {
            result = ImageSize.EMPTY;
          }
          size = result;
        }
      }
    }
    return result;
  }

  /**
   * Reads the size of the image; called once, until {@link #invalidateSize()}.
   */
  protected abstract ImageSize decodeSize();

  /**
   * Forgets the cached size, so the next {@link #getSize()} reads it again.
   */
  public void invalidateSize() {
    size = null;
  }

  /**
   * Decodes the whole image to fit inside width x height, keeping its aspect ratio.
   *
   * @param align if true the decoder may return a larger bitmap, if it is cheaper to make; the
   *              requested size is then the lower bound
   * @param state the drawable state to draw, null for the default look
   * @return the bitmap, or null if the image cannot be decoded
   */
  public abstract Bitmap getBitmap(int width, int height, boolean align, DrawableState state);

  /**
   * Decodes a part of the image.
   *
   * @param bounds the rect the whole image is laid out in
   * @param region the part of bounds to return, in the same coordinates; the bitmap gets its size
   * @return the bitmap, or null if the image cannot be decoded
   */
  public abstract Bitmap getBitmap(RectF bounds, RectF region);

  /**
   * Decodes a part of the image, in image pixels, made smaller by the sample size.
   *
   * @return the bitmap, or null if the image cannot be decoded
   */
  public abstract Bitmap getBitmap(MultiRect region, int sampleSize);

  /**
   * @return the drawable states the image has its own look for; empty if it has none
   */
  public DrawableState[] getStateList() {
    return new DrawableState[0];
  }

  /**
   * Turns the image upright by its Exif orientation from now on.
   */
  public void fixExifRotation() {
    exifRotationFixed = true;
    invalidateSize();
  }

  protected boolean isExifRotationFixed() {
    return exifRotationFixed;
  }

  /**
   * @return the uri the image is read from, an android.resource uri for resources; null if the
   * decoder reads no uri
   */
  public Uri getUri() {
    if (sourceType == SourceType.URI) {
      return uri;
    }
    if (sourceType == SourceType.RESOURCE && resourceId != 0) {
      return resourceToUri(getResources(), resourceId);
    }
    return null;
  }

  /**
   * @return the whole image as a drawable
   */
  public Drawable getDrawable() {
    ImageSize imageSize = getSize();
    return new BitmapDrawable(getResources(), getBitmap(imageSize.width, imageSize.height, true, null));
  }

  /**
   * @return the clockwise rotation in degrees the image is stored with
   */
  public int getRotation() {
    return 0;
  }

  /**
   * Frees what the decoder keeps in memory; it can still be used afterwards.
   */
  public void recycle() {
  }

  public boolean isStateful() {
    return false;
  }

  public boolean isVector() {
    return false;
  }

  /**
   * @return how many image pixels one pixel of a width x height output covers: the larger of the
   * two side ratios if the output has to fit inside, else the smaller. 1 for an empty size.
   */
  protected float calculateExactSample(float width, float height, boolean fitInside) {
    ImageSize imageSize = getSize();
    if (imageSize.isEmpty() || width <= 0 || height <= 0) {
      return 1f;
    }
    float sampleX = imageSize.width / width;
    float sampleY = imageSize.height / height;
    return fitInside ? Math.max(sampleX, sampleY) : Math.min(sampleX, sampleY);
  }

  protected float calculateExactSample(int width, int height, boolean fitInside) {
    return calculateExactSample((float) width, (float) height, fitInside);
  }

  /**
   * Opens the image data.
   *
   * @throws FileNotFoundException if the decoder reads no uri or the data cannot be opened
   */
  protected InputStream getInputStream() throws FileNotFoundException {
    return getInputStream(getUri());
  }

  public Resources getResources() {
    return resources != null ? resources : ResourcesHolder.getResources();
  }
}
