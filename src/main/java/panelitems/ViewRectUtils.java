package panelitems;

import android.graphics.Rect;
import android.view.View;

import recycling.RectPool;

/**
 * Screen geometry of views.
 */
public final class ViewRectUtils {
  private ViewRectUtils() {}

  /**
   * @return the part of the window that is visible to the user (the soft keyboard and the system
   * bars excluded), in screen coordinates; a rect of {@link RectPool} that the caller recycles
   */
  public static Rect getVisibleRect(View view) {
    Rect rect = RectPool.obtain();
    view.getWindowVisibleDisplayFrame(rect);
    return rect;
  }

  /**
   * @return the top of the view on the screen, without its translation
   */
  public static float getViewTop(View view) {
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    return location[1] - view.getTranslationY();
  }
}
