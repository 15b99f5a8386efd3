package app;

import android.content.Context;
import android.content.res.Resources;

/**
 * Holds the application context for code that has no Context of its own.
 * <p>
 * The editor sets it with {@link #init(Context)}. If nothing did, the first read takes the
 * running application from the framework, which also covers tests and code that runs before the
 * editor.
 */
public final class AppContext {

  private static volatile Context context;

  private AppContext() {
  }

  /**
   * Keeps the application context of the given context (the context itself if it has none).
   */
  public static void init(Context context) {
    Context appContext = context.getApplicationContext();
    AppContext.context = appContext != null ? appContext : context;
  }

  /**
   * @return the application context
   * @throws IllegalStateException if init was not called and no application is running
   */
  public static Context getContext() {
    Context current = context;
    if (current == null) {
      synchronized (AppContext.class) {
        current = context;
        if (current == null) {
          current = currentApplication();
          if (current == null) {
            throw new IllegalStateException("AppContext.init(Context) was not called and no application is running");
          }
          context = current;
        }
      }
    }
    return current;
  }

  /**
   * @return the resources of the application context
   */
  public static Resources getResources() {
    return getContext().getResources();
  }

  /**
   * The public SDK has no static way to the running application, so this asks the hidden
   * ActivityThread.currentApplication() by reflection. Returns null if that fails.
   */
  private static Context currentApplication() {
    try {
      return (Context) Class.forName("android.app.ActivityThread")
        .getMethod("currentApplication")
        .invoke(null);
    } catch (ReflectiveOperationException | RuntimeException e) {
      return null;
    }
  }
}
