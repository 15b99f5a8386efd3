package ly.img.android.pesdk.backend.decoder;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;
import java.nio.ByteOrder;

import app.AppContext;

/**
 * A sound file, read from a {@code Uri}.
 */
public class AudioSource {

  /**
   * The byte order of 16-bit PCM samples in codec buffers.
   */
  public static final ByteOrder PCM_BYTE_ORDER = ByteOrder.nativeOrder();

  private final Uri uri;
  private volatile FormatInfo formatInfo = null;

  protected AudioSource(Uri uri) {
    this.uri = uri;
  }

  public static AudioSource create(Uri uri) {
    return new AudioSource(uri);
  }

  public Uri getUri() {
    return uri;
  }

  /**
   * Reads the sound's format; the first result is kept.
   *
   * @return the format, or null if the source cannot be read
   */
  public FormatInfo fetchFormatInfo() {
    FormatInfo info = formatInfo;
    if (info == null && uri != null) {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      try {
        retriever.setDataSource(AppContext.getContext(), uri);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        info = new FormatInfo(duration == null ? 0L : Long.parseLong(duration) * 1_000_000L);
        formatInfo = info;
      } catch (RuntimeException e) {
        info = null;
      } finally {
        try {
          retriever.release();
        } catch (IOException | RuntimeException ignored) {
          // nothing to free
        }
      }
    }
    return info;
  }

  /**
   * The format of a sound.
   */
  public static final class FormatInfo {
    private final long durationInNanoseconds;

    FormatInfo(long durationInNanoseconds) {
      this.durationInNanoseconds = durationInNanoseconds;
    }

    public long getDurationInNanoseconds() {
      return durationInNanoseconds;
    }
  }
}
