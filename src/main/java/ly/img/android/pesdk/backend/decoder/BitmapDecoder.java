/*
 * Decodes image files in two steps: sizes come from a bounds-only read, and pixels from a
 * power-of-two sampled decode that is then scaled to the exact sample. Each read opens a fresh
 * stream from getInputStream. When the Exif rotation is fixed, the Exif angle is read once and
 * cached; sizes are then reported upright, and decoded bitmaps are turned to match. Region
 * requests use a BitmapRegionDecoder when no turn is needed; otherwise they crop the part from the
 * whole sampled image.
 */
package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

import geometry.MultiRect;

import imaging.DrawableState;

import model.ImageSize;

/**
 * Decodes the image files {@link BitmapFactory} reads (png, jpeg, webp, heic, gif as its first
 * frame, bmp), sampled down to the size asked for. Resources are read raw, without density
 * scaling.
 */
public class BitmapDecoder extends Decoder {

  private static final String TAG = "BitmapDecoder";

  /**
   * -1 until the Exif data was read.
   */
  private volatile int rotation = -1;

  public BitmapDecoder(Resources resources, int resourceId) {
    super(resources, resourceId);
  }

  public BitmapDecoder(Resources resources, Uri uri) {
    super(resources, uri);
  }

  @Override
  protected ImageSize decodeSize() {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Only the bounds are read, so no pixel memory is allocated; outWidth and outHeight are filled
    // in.
    options.inJustDecodeBounds = true;
    try (InputStream in = getInputStream()) {
      BitmapFactory.decodeStream(in, null, options);
    } catch (IOException | SecurityException e) {
      Log.w(TAG, "Cannot read the image size", e);
      return ImageSize.EMPTY;
    }
    // A stream BitmapFactory cannot parse leaves the bounds at zero or -1, which gives an empty
    // size.
    if (options.outWidth <= 0 || options.outHeight <= 0) {
      return ImageSize.EMPTY;
    }
    // An Exif angle of 90 or 270 swaps the sides; for example, a 4000 x 3000 stored image reports
    // 3000 x 4000.
    return isTurnedSideways()
        ? new ImageSize(options.outHeight, options.outWidth)
        : new ImageSize(options.outWidth, options.outHeight);
  }

  @Override
  public int getRotation() {
    if (rotation == -1) {
      int degrees = 0;
      try (InputStream in = getInputStream()) {
        degrees = new ExifInterface(in).getRotationDegrees();
      } catch (IOException | RuntimeException e) {
        Log.w(TAG, "Cannot read the Exif rotation", e);
      }
      // A failed Exif read is cached as 0, so the stream is not read again.
      rotation = degrees;
    }
    return rotation;
  }

  @Override
  public Bitmap getBitmap(int width, int height, boolean align, DrawableState state) {
    ImageSize size = getSize();
    if (size.isEmpty()) {
      return null;
    }
    // For a sample of 3.3, the decode uses inSampleSize 2 and then scales a 4000 x 3000 image down
    // to 1212 x 909.
    float sample = calculateExactSample(width, height, true);
    Bitmap bitmap = decodeSampled(powerOfTwoBelow(sample));
    // With align set, the power-of-two sampled bitmap is returned without the final scale.
    if (bitmap == null || align) {
      return bitmap;
    }
    return scaleTo(bitmap, Math.round(size.width / sample), Math.round(size.height / sample));
  }

  @Override
  public Bitmap getBitmap(RectF bounds, RectF region) {
    float sample = calculateExactSample(bounds.width(), bounds.height(), true);
    MultiRect slice = MultiRect.obtain(region);
    // The region is moved into the bounds' origin and scaled by the sample into image pixels; the
    // part found there is then scaled back to the region's own size.
    slice.offset(-bounds.left, -bounds.top);
    slice.scale(sample);
    Bitmap part = getBitmap(slice, powerOfTwoBelow(sample));
    slice.recycle();
    if (part == null) {
      return null;
    }
    return scaleTo(part, Math.round(region.width()), Math.round(region.height()));
  }

  @Override
  public Bitmap getBitmap(MultiRect region, int sampleSize) {
    ImageSize size = getSize();
    Rect rect = new Rect();
    region.roundOut(rect);
    // intersect also clips the rect to the image, so a region reaching past an edge is cut; no
    // overlap gives null.
    if (size.isEmpty() || !rect.intersect(0, 0, size.width, size.height)) {
      return null;
    }
    int sample = Math.max(1, sampleSize);
    // The region decoder works on the stored pixel orientation, so it is only used when no turn is
    // needed.
    if (!isRotated()) {
      Bitmap part = decodeRegion(rect, sample);
      if (part != null) {
        return part;
      }
    }

    // No region decoder for this file, or the image has to be turned: cut the part out of the
    // whole sampled image.
    Bitmap whole = decodeSampled(sample);
    if (whole == null) {
      return null;
    }
    float scaleX = whole.getWidth() / (float) size.width;
    float scaleY = whole.getHeight() / (float) size.height;
    // The upright full-size rect is mapped onto the sampled bitmap; the min and max keep the crop
    // at least 1 x 1 and inside it. For example, with a scale of 0.25, left 1001 becomes 250.
    int left = Math.min(whole.getWidth() - 1, (int) Math.floor(rect.left * scaleX));
    int top = Math.min(whole.getHeight() - 1, (int) Math.floor(rect.top * scaleY));
    int right = Math.max(left + 1, Math.min(whole.getWidth(), (int) Math.ceil(rect.right * scaleX)));
    int bottom = Math.max(top + 1, Math.min(whole.getHeight(), (int) Math.ceil(rect.bottom * scaleY)));
    Bitmap part = Bitmap.createBitmap(whole, left, top, right - left, bottom - top);
    // createBitmap can hand back the source itself when the crop covers all of it, so only a
    // distinct source is recycled.
    if (part != whole) {
      whole.recycle();
    }
    return part;
  }

  /**
   * @return the whole image decoded with the sample size, upright if the Exif rotation is fixed
   */
  private Bitmap decodeSampled(int sampleSize) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = Math.max(1, sampleSize);
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    Bitmap bitmap;
    try (InputStream in = getInputStream()) {
      bitmap = BitmapFactory.decodeStream(in, null, options);
    } catch (IOException | SecurityException e) {
      Log.w(TAG, "Cannot decode the image", e);
      return null;
    }
    if (bitmap == null || !isRotated()) {
      return bitmap;
    }
    Matrix matrix = new Matrix();
    matrix.postRotate(getRotation());
    // Filtering is on, so the turned pixels are smoothed.
    Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    if (turned != bitmap) {
      bitmap.recycle();
    }
    return turned;
  }

  private Bitmap decodeRegion(Rect rect, int sampleSize) {
    try (InputStream in = getInputStream()) {
      @SuppressWarnings("deprecation")
      BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(in, false);
      if (regionDecoder == null) {
        return null;
      }
      try {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return regionDecoder.decodeRegion(rect, options);
      } finally {
        // Each decoder serves a single region and is freed right after.
        regionDecoder.recycle();
      }
    } catch (IOException | RuntimeException e) {
      // Any failure gives null, and getBitmap then falls back to the whole sampled decode.
      return null;
    }
  }

  private boolean isRotated() {
    return isExifRotationFixed() && getRotation() % 360 != 0;
  }

  private boolean isTurnedSideways() {
    return isExifRotationFixed() && getRotation() % 180 != 0;
  }

  /**
   * @return the largest power of two that is not above the sample, at least 1
   */
  private static int powerOfTwoBelow(float sample) {
    int result = 1;
    // For example, 5.0 gives 4, while 1.9 or anything below 2 gives 1.
    while (result * 2 <= sample) {
      result *= 2;
    }
    return result;
  }

  private static Bitmap scaleTo(Bitmap bitmap, int width, int height) {
    width = Math.max(1, width);
    height = Math.max(1, height);
    if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
      return bitmap;
    }
    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
    // The passed bitmap is recycled whenever a new one is made, so callers must only use the
    // returned one.
    if (scaled != bitmap) {
      bitmap.recycle();
    }
    return scaled;
  }
}
