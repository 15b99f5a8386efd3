/*
 * Guards an item list with a fair lock for moving, removing, clearing and iterating. iterator()
 * takes the lock and resets a single shared cursor. The lock is released only when hasNext returns
 * false, so every loop must run to its end.
 */
package ly.img.android.pesdk.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class SynchronizedList implements Iterable {


    public final ArrayList items = new ArrayList();

    private final Lock lock = new ReentrantLock(true);

    /**
     * Moves an existing item to the end of the list; an item not yet present is appended.
     */
    public void bringToFront(Object item) {
        lock.lock();
        items.remove(item);
        items.add(item);
        lock.unlock();
    }

    public void removeItem(Object object) {
        lock.lock();
        items.remove(object);
        lock.unlock();
    }

    public void clear() {
        lock.lock();
        items.clear();
        lock.unlock();
    }

    private final ItemIterator cursor = new ItemIterator();

    private final class ItemIterator implements Iterator {
        protected int index = 0;

        @Override
        public boolean hasNext() {
            if (items.size() > index) {
                return true;
            } else {
                lock.unlock();
                return false;
            }
        }

        @Override
        public Object next() {
            return items.get(index++);
        }
    }

    @Override
    public Iterator iterator() {
        lock.lock();
        cursor.index = 0;
        return cursor;
    }
}
