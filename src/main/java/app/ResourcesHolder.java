package app;

import android.content.Context;
import android.content.res.Resources;

/**
 * Static access to the application's context and resources for code that has no Context of its
 * own. Both come from {@link AppContext}, so the theme is the application's theme.
 */
public final class ResourcesHolder {

  private ResourcesHolder() {
  }

  /**
   * @return the application context
   */
  public static Context context() {
    return AppContext.getContext();
  }

  /**
   * @return the resources of the application context
   */
  public static Resources resources() {
    return AppContext.getResources();
  }

  /**
   * Same as {@link #resources()}.
   */
  public static Resources getResources() {
    return resources();
  }
}
