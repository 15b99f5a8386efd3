package calls;

import java.util.function.Supplier;

/**
 * Runs code that touches classes of optional modules.
 */
public final class SafeCall {

  private SafeCall() {}

  /**
   * @return the supplier's class, or null when a class it needs is not part of the app
   */
  public static Class call(Supplier<Class> supplier) {
    try {
      return supplier.get();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
