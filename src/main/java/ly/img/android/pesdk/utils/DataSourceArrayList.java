package ly.img.android.pesdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An ArrayList that tells its listeners about every change, so a list shown by an adapter or
 * mirrored by a filtered list can follow it.
 * <p>
 * Listeners are held strongly and are not parcelled or cloned. A listener may add or remove
 * listeners while it is called.
 * <p>
 * Range events carry the index of the first item and the index one past the last item, as
 * {@link #removeRange(int, int)} takes them. The "will be removed" events are sent while the
 * items are still in the list, the "removed" events after they are gone.
 */
@SuppressWarnings("unchecked")
public class DataSourceArrayList<T> extends ArrayList<T> implements Parcelable {
    public static final Parcelable.Creator<DataSourceArrayList> CREATOR = new Parcelable.Creator<DataSourceArrayList>() {
        @Override
        public DataSourceArrayList createFromParcel(Parcel source) {
            return new DataSourceArrayList(source);
        }

        @Override
        public DataSourceArrayList[] newArray(int size) {
            return new DataSourceArrayList[size];
        }
    };

    /**
     * Raw, because a listener may be typed for a supertype of T.
     */
    private CopyOnWriteArrayList<ImageSourceListener> listeners = new CopyOnWriteArrayList<>();

    public DataSourceArrayList() {
        super();
    }

    public DataSourceArrayList(Collection<? extends T> items) {
        super(items);
    }

    public DataSourceArrayList(int capacity) {
        super(capacity);
    }

    /**
     * Reads the items in the format of {@link #writeToParcel(Parcel, int)}. The items are put in
     * directly, so no overridden add of a subclass runs before the subclass is set up.
     */
    @SuppressWarnings("unchecked")
    protected DataSourceArrayList(Parcel source) {
        super();
        int count = source.readInt();
        for (int i = 0; i < count; i++) {
            addSilently((T) source.readValue(DataSourceArrayList.class.getClassLoader()));
        }
    }

    /**
     * Reads a list written with {@link Parcel#writeList(List)}: the item count, then each item as
     * a value. A count of -1 (a null list) gives null.
     *
     * @param source the parcel to read from
     * @param loader the class loader of the items
     * @return the list, or null
     */
    @SuppressWarnings("unchecked")
    public static <T> DataSourceArrayList<T> readFromParcel(Parcel source, ClassLoader loader) {
        int count = source.readInt();
        if (count < 0) {
            return null;
        }
        DataSourceArrayList<T> list = new DataSourceArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.addSilently((T) source.readValue(loader));
        }
        return list;
    }

    private void addSilently(T item) {
        super.add(item);
    }

    /**
     * Adds the listener unless it is already added. It may be typed for a supertype of the items.
     */
    public void addListener(ImageSourceListener<? super T> listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ImageSourceListener<? super T> listener) {
        listeners.remove(listener);
    }

    /**
     * Replaces the whole content with the given items and sends one list change.
     */
    public void setItems(List<T> list) {
        super.clear();
        if (list != null) {
            super.addAll(list);
        }
        for (ImageSourceListener listener : listeners) {
            listener.onListChanged(this);
        }
    }

    @Override
    public boolean add(T item) {
        boolean added = super.add(item);
        int index = size() - 1;
        for (ImageSourceListener listener : listeners) {
            listener.onItemAdded(this, index);
        }
        return added;
    }

    @Override
    public void add(int index, T item) {
        super.add(index, item);
        for (ImageSourceListener listener : listeners) {
            listener.onItemAdded(this, index);
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> items) {
        return addAll(size(), items);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> items) {
        int count = items.size();
        boolean changed = super.addAll(index, items);
        if (changed) {
            for (ImageSourceListener listener : listeners) {
                listener.onItemRangeAdded(this, index, index + count);
            }
        }
        return changed;
    }

    @Override
    public T set(int index, T item) {
        T previous = super.set(index, item);
        for (ImageSourceListener listener : listeners) {
            listener.onItemChanged(this, index);
        }
        return previous;
    }

    @Override
    public T remove(int index) {
        // Throws before any event when the index is out of range.
        T item = get(index);
        for (ImageSourceListener listener : listeners) {
            listener.onItemWillBeRemoved(this, index);
        }
        super.remove(index);
        for (ImageSourceListener listener : listeners) {
            listener.onItemRemoved(this, index);
        }
        return item;
    }

    @Override
    public boolean remove(Object item) {
        int index = indexOf(item);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    public void removeRange(int fromIndex, int toIndex) {
        if (fromIndex >= toIndex) {
            return;
        }
        for (ImageSourceListener listener : listeners) {
            listener.onItemRangeWillBeRemoved(this, fromIndex, toIndex);
        }
        super.removeRange(fromIndex, toIndex);
        for (ImageSourceListener listener : listeners) {
            listener.onItemRangeRemoved(this, fromIndex, toIndex);
        }
    }

    @Override
    public void clear() {
        removeRange(0, size());
    }

    @Override
    public boolean removeAll(Collection<?> items) {
        boolean changed = super.removeAll(items);
        if (changed) {
            for (ImageSourceListener listener : listeners) {
                listener.onListChanged(this);
            }
        }
        return changed;
    }

    @Override
    public boolean retainAll(Collection<?> items) {
        boolean changed = super.retainAll(items);
        if (changed) {
            for (ImageSourceListener listener : listeners) {
                listener.onListChanged(this);
            }
        }
        return changed;
    }

    /**
     * The copy holds the same items and has no listeners.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object clone() {
        DataSourceArrayList<T> copy = (DataSourceArrayList<T>) super.clone();
        copy.listeners = new CopyOnWriteArrayList<>();
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the items as {@link Parcel#writeList(List)} does; the items must be values a parcel
     * can hold.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this);
    }

    /**
     * Receives the changes of a {@link DataSourceArrayList}. Every method does nothing by
     * default.
     */
    public interface ImageSourceListener<T> {
        /**
         * The content changed in a way that is not told item by item.
         */
        default void onListChanged(List<T> data) {
        }

        default void onItemAdded(List<T> data, int index) {
        }

        default void onItemRangeAdded(List<T> data, int fromIndex, int toIndex) {
        }

        /**
         * The item at the index was replaced.
         */
        default void onItemChanged(List<T> data, int index) {
        }

        default void onItemRangeChanged(List<T> data, int fromIndex, int toIndex) {
        }

        default void onItemWillBeRemoved(List<T> data, int index) {
        }

        default void onItemRemoved(List<T> data, int index) {
        }

        default void onItemRangeWillBeRemoved(List<T> data, int fromIndex, int toIndex) {
        }

        default void onItemRangeRemoved(List<T> data, int fromIndex, int toIndex) {
        }

        default void onItemMoved(List<T> data, int fromIndex, int toIndex) {
        }
    }
}
