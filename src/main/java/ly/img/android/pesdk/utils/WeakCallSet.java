package ly.img.android.pesdk.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A set of callbacks that are held weakly: a callback nobody else references is dropped. Callbacks
 * are compared by identity and kept in the order they were added.
 * <p>
 * Iteration goes over a snapshot of the live callbacks, so a callback may add or remove callbacks
 * while the set is being iterated, and the set may be changed from other threads.
 */
public class WeakCallSet<T> implements Iterable<T> {

    private final ArrayList<WeakReference<T>> references = new ArrayList<>();

    /**
     * Adds the callback unless it is already in the set.
     */
    public synchronized void addCallback(T callback) {
        if (callback == null) {
            return;
        }
        for (int i = references.size() - 1; i >= 0; i--) {
            T item = references.get(i).get();
            if (item == null) {
                references.remove(i);
            } else if (item == callback) {
                return;
            }
        }
        references.add(new WeakReference<>(callback));
    }

    /**
     * Removes the callback. Nothing happens if it is not in the set.
     */
    public synchronized void remove(T callback) {
        for (int i = references.size() - 1; i >= 0; i--) {
            T item = references.get(i).get();
            if (item == null || item == callback) {
                references.remove(i);
            }
        }
    }

    @Override
    public Iterator<T> iterator() {
        ArrayList<T> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(references.size());
            for (int i = references.size() - 1; i >= 0; i--) {
                if (references.get(i).get() == null) {
                    references.remove(i);
                }
            }
            for (WeakReference<T> reference : references) {
                T item = reference.get();
                if (item != null) {
                    snapshot.add(item);
                }
            }
        }
        return snapshot.iterator();
    }
}
