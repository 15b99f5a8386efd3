package ly.img.android.pesdk.utils;

import android.graphics.Rect;

/**
 * Helpers for {@link Rect}.
 */
public final class RectUtils {
  private RectUtils() {}

  /**
   * Limits the rect to the space next to the vertical range from top to bottom: a range in the
   * lower half of the rect becomes its new bottom edge, a range in the upper half its new top edge.
   */
  public static void setVerticalRange(Rect rect, float top, float bottom) {
    if ((top + bottom) / 2f >= rect.exactCenterY()) {
      rect.bottom = Math.max(rect.top, Math.min(rect.bottom, (int) top));
    } else {
      rect.top = Math.min(rect.bottom, Math.max(rect.top, (int) bottom));
    }
  }
}
