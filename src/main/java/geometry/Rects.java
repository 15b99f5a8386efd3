package geometry;

import android.graphics.Rect;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * A pool of {@link Rect} objects, which are not {@link model.Recyclable} themselves.
 */
public final class Rects {

    private static final int CAPACITY = 64;
    private static final ArrayDeque<Rect> FREE = new ArrayDeque<>();
    private static final Set<Rect> FREE_SET = Collections.newSetFromMap(new IdentityHashMap<>());

    private Rects() {
    }

    /**
     * @return a pooled empty rect; hand it back with {@link #recycle(Rect)}.
     */
    public static Rect obtain() {
        synchronized (FREE) {
            Rect rect = FREE.pollLast();
            if (rect != null) {
                FREE_SET.remove(rect);
                rect.setEmpty();
                return rect;
            }
        }
        return new Rect();
    }

    /**
     * @return a pooled rect with the given sides.
     */
    public static Rect obtain(int left, int top, int right, int bottom) {
        Rect rect = obtain();
        rect.set(left, top, right, bottom);
        return rect;
    }

    /**
     * Hands a rect back to the pool. A rect already in the pool is not kept twice.
     */
    public static void recycle(Rect rect) {
        if (rect == null) {
            return;
        }
        synchronized (FREE) {
            if (FREE.size() < CAPACITY && FREE_SET.add(rect)) {
                FREE.addLast(rect);
            }
        }
    }
}
