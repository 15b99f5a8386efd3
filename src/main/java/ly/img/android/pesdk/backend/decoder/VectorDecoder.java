package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import geometry.MultiRect;

import imaging.DrawableState;

import model.ImageSize;

/**
 * A decoder of drawn images, which are drawn afresh at any size asked for.
 */
public abstract class VectorDecoder extends Decoder {

  protected VectorDecoder(Resources resources, int resourceId) {
    super(resources, resourceId);
  }

  protected VectorDecoder(Resources resources, Uri uri) {
    super(resources, uri);
  }

  /**
   * Draws the image laid out at width x height.
   *
   * @param clippingRect the part of the width x height layout to return, null for all of it
   * @param state        the drawable state to draw, null for the default look
   */
  protected abstract Bitmap decodeAsBitmap(int width, int height, RectF clippingRect, DrawableState state);

  @Override
  public Bitmap getBitmap(int width, int height, boolean align, DrawableState state) {
    ImageSize size = getSize();
    if (size.isEmpty()) {
      // Without its own size the image fills what was asked for.
      return decodeAsBitmap(Math.max(1, width), Math.max(1, height), null, state);
    }
    float sample = calculateExactSample(width, height, true);
    return decodeAsBitmap(
        Math.max(1, Math.round(size.width / sample)),
        Math.max(1, Math.round(size.height / sample)),
        null,
        state
    );
  }

  @Override
  public Bitmap getBitmap(RectF bounds, RectF region) {
    RectF clip = new RectF(region);
    clip.offset(-bounds.left, -bounds.top);
    return decodeAsBitmap(Math.max(1, Math.round(bounds.width())), Math.max(1, Math.round(bounds.height())), clip, null);
  }

  @Override
  public Bitmap getBitmap(MultiRect region, int sampleSize) {
    ImageSize size = getSize();
    float sample = Math.max(1, sampleSize);
    RectF clip = new RectF(region.left / sample, region.top / sample, region.right / sample, region.bottom / sample);
    return decodeAsBitmap(
        Math.max(1, Math.round(size.width / sample)),
        Math.max(1, Math.round(size.height / sample)),
        clip,
        null
    );
  }

  @Override
  public boolean isVector() {
    return true;
  }
}
