package ly.img.android.pesdk.backend.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import geometry.MultiRect;

import imaging.DrawableState;

import model.ImageSize;

/**
 * Decodes a picture that {@link MediaMetadataRetriever} takes out of a media file: a frame of a
 * video, or the cover art embedded in a sound file. The picture is fetched again for every bitmap,
 * so the decoder keeps nothing in memory.
 */
public class MediaFrameDecoder extends Decoder {

  private static final String TAG = "MediaFrameDecoder";

  private final VideoSource videoSource;
  private final int frameIndex;
  private final AudioSource audioSource;

  /**
   * @param frameIndex the frame of the video to show, counted at the video's frame rate
   */
  public MediaFrameDecoder(VideoSource videoSource, int frameIndex) {
    this.videoSource = videoSource;
    this.frameIndex = Math.max(0, frameIndex);
    this.audioSource = null;
  }

  /**
   * Decodes the cover art of the sound file.
   */
  public MediaFrameDecoder(AudioSource audioSource) {
    this.videoSource = null;
    this.frameIndex = 0;
    this.audioSource = audioSource;
  }

  @Override
  protected ImageSize decodeSize() {
    if (videoSource != null) {
      VideoSource.FormatInfo info = videoSource.fetchFormatInfo();
      return info == null ? ImageSize.EMPTY : info.getRotatedSize();
    }
    Bitmap picture = fetchPicture();
    if (picture == null) {
      return ImageSize.EMPTY;
    }
    ImageSize size = new ImageSize(picture.getWidth(), picture.getHeight());
    picture.recycle();
    return size;
  }

  @Override
  public Uri getUri() {
    return videoSource != null ? videoSource.getUri() : audioSource.getUri();
  }

  @Override
  public Bitmap getBitmap(int width, int height, boolean align, DrawableState state) {
    Bitmap picture = fetchPicture();
    if (picture == null) {
      return null;
    }
    float sample = 1f;
    if (width > 0 && height > 0) {
      sample = Math.max(picture.getWidth() / (float) width, picture.getHeight() / (float) height);
    }
    return cut(picture, 0, 0, picture.getWidth(), picture.getHeight(), 1f / sample);
  }

  @Override
  public Bitmap getBitmap(RectF bounds, RectF region) {
    Bitmap picture = fetchPicture();
    if (picture == null || bounds.width() <= 0 || bounds.height() <= 0) {
      return null;
    }
    float sample = Math.max(picture.getWidth() / bounds.width(), picture.getHeight() / bounds.height());
    return cut(
        picture,
        (region.left - bounds.left) * sample,
        (region.top - bounds.top) * sample,
        (region.right - bounds.left) * sample,
        (region.bottom - bounds.top) * sample,
        1f / sample
    );
  }

  @Override
  public Bitmap getBitmap(MultiRect region, int sampleSize) {
    Bitmap picture = fetchPicture();
    if (picture == null) {
      return null;
    }
    return cut(picture, region.left, region.top, region.right, region.bottom, 1f / Math.max(1, sampleSize));
  }

  /**
   * @return the part left, top, right, bottom of the picture (in its pixels, clipped to it) scaled
   * by the factor, as a new bitmap; the picture itself is recycled
   */
  private static Bitmap cut(Bitmap picture, float left, float top, float right, float bottom, float scale) {
    int x = Math.max(0, Math.min(picture.getWidth() - 1, (int) Math.floor(left)));
    int y = Math.max(0, Math.min(picture.getHeight() - 1, (int) Math.floor(top)));
    int width = Math.max(1, Math.min(picture.getWidth(), (int) Math.ceil(right)) - x);
    int height = Math.max(1, Math.min(picture.getHeight(), (int) Math.ceil(bottom)) - y);
    Matrix matrix = new Matrix();
    matrix.setScale(scale, scale);
    Bitmap part = Bitmap.createBitmap(picture, x, y, width, height, matrix, true);
    if (part == picture) {
      part = picture.copy(Bitmap.Config.ARGB_8888, true);
    }
    picture.recycle();
    return part;
  }

  /**
   * @return the frame or the cover art as a new bitmap, null if the file has none
   */
  private Bitmap fetchPicture() {
    Uri uri = getUri();
    if (uri == null || (videoSource != null && videoSource.getSourceType() == VideoSource.SOURCE_TYPE.EMPTY)) {
      return null;
    }
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      VideoSource.setDataSource(retriever, uri);
      if (videoSource != null) {
        VideoSource.FormatInfo info = videoSource.fetchFormatInfo();
        long timeInNano = info == null ? 0L : VideoSource.framesDurationInNano(frameIndex, info.getFrameRate());
        return retriever.getFrameAtTime(timeInNano / 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
      }
      byte[] picture = retriever.getEmbeddedPicture();
      return picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
    } catch (RuntimeException e) {
      Log.w(TAG, "Cannot read a picture from " + uri, e);
      return null;
    } finally {
      try {
        retriever.release();
      } catch (IOException | RuntimeException ignored) {
        // nothing to free
      }
    }
  }
}
