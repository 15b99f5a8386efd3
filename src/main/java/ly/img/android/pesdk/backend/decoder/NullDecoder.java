/*
 * Returns nothing for every request; ImageFileFormat hands it out for UNSUPPORTED formats, always
 * with resource id 0.
 */
package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import geometry.MultiRect;

import imaging.DrawableState;

import model.ImageSize;

/**
 * The decoder of a source that has no image: empty size, no bitmaps, a transparent drawable.
 */
public class NullDecoder extends Decoder {

  public NullDecoder(Resources resources, int resourceId) {
    // The RESOURCE source with id 0 makes getUri return null, so getInputStream throws
    // FileNotFoundException.
    super(resources, resourceId);
  }

  @Override
  protected ImageSize decodeSize() {
    // getSize caches this empty size, so calculateExactSample yields 1.
    return ImageSize.EMPTY;
  }

  @Override
  public Bitmap getBitmap(int width, int height, boolean align, DrawableState state) {
    return null;
  }

  @Override
  public Bitmap getBitmap(RectF bounds, RectF region) {
    return null;
  }

  @Override
  public Bitmap getBitmap(MultiRect region, int sampleSize) {
    return null;
  }

  /**
   * Overridden because the base version would wrap the null bitmap from getBitmap in a
   * BitmapDrawable.
   */
  @Override
  public Drawable getDrawable() {
    return new ColorDrawable(Color.TRANSPARENT);
  }
}
