package memory;

/**
 * Reads how much of the app's heap is still free.
 */
public final class MemoryInfo {

  private MemoryInfo() {
  }

  /**
   * The bytes the heap can still grow by: the heap limit less what is in use now. Never negative.
   */
  public static long getFreeMemory() {
    Runtime runtime = Runtime.getRuntime();
    long used = runtime.totalMemory() - runtime.freeMemory();
    return Math.max(0L, runtime.maxMemory() - used);
  }
}
