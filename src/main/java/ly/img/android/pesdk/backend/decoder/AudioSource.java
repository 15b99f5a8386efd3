package ly.img.android.pesdk.backend.decoder;

import android.net.Uri;

/**
 * A sound file, read from a {@code Uri}.
 */
public class AudioSource {

  private final Uri uri;

  protected AudioSource(Uri uri) {
    this.uri = uri;
  }

  public static AudioSource create(Uri uri) {
    return new AudioSource(uri);
  }

  public Uri getUri() {
    return uri;
  }
}
