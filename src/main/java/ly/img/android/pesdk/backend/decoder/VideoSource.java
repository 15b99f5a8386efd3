package ly.img.android.pesdk.backend.decoder;

import android.content.ContentResolver;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;

import app.AppContext;

import model.ImageSize;

/**
 * A video, read from a {@code Uri}. Its size, rotation, frame rate and duration are read with
 * {@link MediaMetadataRetriever}.
 * <p>
 * A uri with the scheme "VESDK" (see LoadSettings.buildCompositionUri) stands for an empty video
 * that the editor composes itself; its size and frame rate come from the uri's query parameters
 * width, height and fps.
 */
public class VideoSource implements Parcelable {
  public static final Creator<VideoSource> CREATOR = new Creator<VideoSource>() {
    @Override
    public VideoSource createFromParcel(Parcel source) {
      return new VideoSource(source);
    }

    @Override
    public VideoSource[] newArray(int size) {
      return new VideoSource[size];
    }
  };

  private static final String TAG = "VideoSource";

  private static final String EMPTY_SCHEME = "VESDK";

  /**
   * The frame rate assumed when the file tells none.
   */
  private static final double DEFAULT_FRAME_RATE = 30.0;

  private static final double NANOSECONDS_PER_SECOND = 1_000_000_000.0;

  public enum SOURCE_TYPE {
    URI,
    EMPTY
  }

  private final Uri uri;
  private final SOURCE_TYPE sourceType;
  private volatile FormatInfo formatInfo = null;

  protected VideoSource(Uri uri) {
    this.uri = uri;
    this.sourceType = uri != null && EMPTY_SCHEME.equalsIgnoreCase(uri.getScheme()) ? SOURCE_TYPE.EMPTY : SOURCE_TYPE.URI;
  }

  protected VideoSource(Parcel in) {
    this((Uri) in.readParcelable(Uri.class.getClassLoader()));
  }

  public static VideoSource create(Uri uri) {
    return new VideoSource(uri);
  }

  public SOURCE_TYPE getSourceType() {
    return sourceType;
  }

  public Uri getUri() {
    return uri;
  }

  /**
   * Reads the video's format; the first result is kept.
   *
   * @return the format, or null if the source is no readable video
   */
  public FormatInfo fetchFormatInfo() {
    FormatInfo info = formatInfo;
    if (info == null) {
      info = sourceType == SOURCE_TYPE.EMPTY ? readEmptyFormat() : readFileFormat();
      formatInfo = info;
    }
    return info;
  }

  private FormatInfo readEmptyFormat() {
    try {
      int width = Integer.parseInt(uri.getQueryParameter("width"));
      int height = Integer.parseInt(uri.getQueryParameter("height"));
      String fps = uri.getQueryParameter("fps");
      double frameRate = fps == null ? DEFAULT_FRAME_RATE : Double.parseDouble(fps);
      if (width <= 0 || height <= 0 || frameRate <= 0) {
        return null;
      }
      return new FormatInfo(width, height, 0, frameRate, 0L);
    } catch (NumberFormatException | UnsupportedOperationException e) {
      return null;
    }
  }

  private FormatInfo readFileFormat() {
    if (uri == null) {
      return null;
    }
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      setDataSource(retriever, uri);
      if (!"yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
        return null;
      }
      int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
      int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
      int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
      long durationMs = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
      if (width <= 0 || height <= 0) {
        return null;
      }
      double frameRate = DEFAULT_FRAME_RATE;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && durationMs > 0) {
        int frameCount = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
        if (frameCount > 0) {
          frameRate = frameCount * 1000.0 / durationMs;
        }
      }
      return new FormatInfo(width, height, rotation, frameRate, durationMs * 1_000_000L);
    } catch (RuntimeException e) {
      Log.w(TAG, "Cannot read the format of " + uri, e);
      return null;
    } finally {
      try {
        retriever.release();
      } catch (IOException | RuntimeException ignored) {
        // nothing to free
      }
    }
  }

  /**
   * Points the retriever at the video: files by path, everything else through the content
   * resolver.
   */
  static void setDataSource(MediaMetadataRetriever retriever, Uri uri) {
    if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()) && uri.getPath() != null) {
      retriever.setDataSource(uri.getPath());
    } else {
      retriever.setDataSource(AppContext.getContext(), uri);
    }
  }

  private static int parseInt(String value) {
    try {
      return value == null ? 0 : Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  private static long parseLong(String value) {
    try {
      return value == null ? 0L : Long.parseLong(value.trim());
    } catch (NumberFormatException e) {
      return 0L;
    }
  }

  /**
   * @return the time in nanoseconds that the frames take at the frame rate
   */
  public static long framesDurationInNano(int frames, double frameRate) {
    return Math.round(frames * NANOSECONDS_PER_SECOND / frameRate);
  }

  /**
   * @return the index of the frame shown at the time in nanoseconds
   */
  public static int durationInNanoToFrame(long durationInNano, double frameRate) {
    // The small allowance keeps a time computed from a frame index on that frame despite rounding.
    return (int) Math.floor(durationInNano * frameRate / NANOSECONDS_PER_SECOND + 1e-6);
  }

  /**
   * @return the start time in nanoseconds of the frame shown at the time
   */
  public static long durationSnapToFrame(long durationInNano, double frameRate) {
    return framesDurationInNano(durationInNanoToFrame(durationInNano, frameRate), frameRate);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(uri, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The format of a video.
   */
  public static final class FormatInfo {
    private final int width;
    private final int height;
    private final int rotation;
    private final double frameRate;
    private final long durationInNanoseconds;

    FormatInfo(int width, int height, int rotation, double frameRate, long durationInNanoseconds) {
      this.width = width;
      this.height = height;
      this.rotation = rotation;
      this.frameRate = frameRate;
      this.durationInNanoseconds = durationInNanoseconds;
    }

    /**
     * @return the size of the frames as shown, that is turned by the video's rotation
     */
    public ImageSize getRotatedSize() {
      return rotation % 180 != 0 ? new ImageSize(height, width) : new ImageSize(width, height);
    }

    /**
     * @return frames per second
     */
    public double getFrameRate() {
      return frameRate;
    }

    public long getDurationInNanoseconds() {
      return durationInNanoseconds;
    }
  }
}
