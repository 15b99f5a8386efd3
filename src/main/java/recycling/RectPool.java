package recycling;

import android.graphics.Rect;

import java.util.ArrayDeque;

/**
 * A pool of {@link Rect} objects for short-lived use: {@link #obtain()} hands out a cleared rect,
 * {@link #recycle(Rect)} takes it back. A recycled rect must not be used afterwards.
 */
public final class RectPool {
  private static final int CAPACITY = 32;
  private static final ArrayDeque<Rect> free = new ArrayDeque<>();

  private RectPool() {}

  public static Rect obtain() {
    Rect rect;
    synchronized (free) {
      rect = free.pollLast();
    }
    if (rect == null) {
      return new Rect();
    }
    rect.setEmpty();
    return rect;
  }

  public static void recycle(Rect rect) {
    synchronized (free) {
      if (free.size() < CAPACITY && !free.contains(rect)) {
        free.addLast(rect);
      }
    }
  }
}
