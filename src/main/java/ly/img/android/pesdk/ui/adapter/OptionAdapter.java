package ly.img.android.pesdk.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.ui.panels.item.ItemsHelper;
import ly.img.android.pesdk.ui.panels.item.PanelItem;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * RecyclerView adapter of the editor's option lists.
 * <p>
 * The rows are the items of the data list; an open {@link FolderItem} is followed by its children,
 * which are laid out with the {@link PanelItem#FLAVOR_OPTION_LIST_FOLDER_SUBITEM} layout of each
 * child. Tapping a folder opens it (and closes any other) or closes it again.
 * <p>
 * Each item names its row layout and its {@link ItemViewHolder} class; the holder is created by
 * reflection through its public (View) constructor. After a row is bound, the holder's
 * {@link ItemViewHolder#createAsyncData(Object)} runs on a worker thread, and a non-null result is
 * handed to {@link ItemViewHolder#bindData(Object, Object)} on the main thread, unless the holder
 * was bound again in the meantime.
 * <p>
 * At most one item is selected. Only a selectable item shows the selected state.
 * <p>
 * The space fillers of {@link ItemsHelper#fillGrouped} share the free length of the list: with three
 * groups the middle group is centred where there is room, otherwise the gaps are equal. When the
 * rows do not fit, the fillers take no space.
 * <p>
 * While attached to a RecyclerView, a {@link DataSourceArrayList} data list is followed: any
 * change rebuilds the rows.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.ItemViewHolder> {
    private static final String TAG = "OptionAdapter";

    /**
     * Payload of a row change that only concerns the selected state.
     */
    private static final Object SELECTION_PAYLOAD = new Object();

    private List data;
    private final ArrayList<Row> rows = new ArrayList<>();
    private final ArrayList<ViewType> viewTypes = new ArrayList<>();
    private AdapterItem selection;
    private OnItemClickListener onItemClickListener;
    private RecyclerView recyclerView;

    private final DataSourceArrayList.ImageSourceListener dataListener = new DataSourceArrayList.ImageSourceListener() {
        @Override
        public void onListChanged(List data) {
            onDataChanged();
        }

        @Override
        public void onItemAdded(List data, int index) {
            onDataChanged();
        }

        @Override
        public void onItemRangeAdded(List data, int fromIndex, int toIndex) {
            onDataChanged();
        }

        @Override
        public void onItemChanged(List data, int index) {
            onDataChanged();
        }

        @Override
        public void onItemRemoved(List data, int index) {
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(List data, int fromIndex, int toIndex) {
            onDataChanged();
        }
    };

    private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Posted, because rows must not change while the RecyclerView is laying out.
            view.post(new Runnable() {
                @Override
                public void run() {
                    updateSpaceFill();
                }
            });
        }
    };

    public OptionAdapter() {
    }

    /**
     * Sets the list of items to show. The rows are rebuilt and the selection is kept.
     *
     * @param data a list of {@link AdapterItem}s, may be null
     */
    public void setData(List data) {
        if (recyclerView != null && this.data instanceof DataSourceArrayList) {
            ((DataSourceArrayList) this.data).removeListener(dataListener);
        }
        this.data = data;
        if (recyclerView != null && data instanceof DataSourceArrayList) {
            ((DataSourceArrayList) data).addListener(dataListener);
        }
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * @return the list given to {@link #setData(List)}
     */
    public List getData() {
        return data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Builds the rows again from the data list, with the children of the open folders. The views
     * are not told; call {@link #refresh()} for that.
     */
    public void rebuildItems() {
        rows.clear();
        if (data == null) {
            return;
        }
        for (Object object : data) {
            if (!(object instanceof AdapterItem)) {
                continue;
            }
            AdapterItem item = (AdapterItem) object;
            rows.add(new Row(item, false));
            if (item instanceof FolderItem && ((FolderItem) item).isSelected()) {
                for (Object child : ((FolderItem) item).getItems()) {
                    if (child instanceof AdapterItem) {
                        rows.add(new Row((AdapterItem) child, true));
                    }
                }
            }
        }
    }

    /**
     * Binds all rows again.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Moves a row, for example while it is dragged. The data list is not changed.
     */
    public void move(int fromPosition, int toPosition) {
        rows.add(toPosition, rows.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * @return the holder if it is one of this adapter's item holders, else null
     */
    public RecyclerView.ViewHolder wrapViewHolder(RecyclerView.ViewHolder holder) {
        return holder instanceof ItemViewHolder ? holder : null;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * @return the item of the row, or null if there is no such row
     */
    public AdapterItem getItem(int position) {
        return position >= 0 && position < rows.size() ? rows.get(position).item : null;
    }

    /**
     * @return the first row that shows the item (compared with equals), or -1
     */
    public int getEntityPosition(AdapterItem item) {
        if (item == null) {
            return -1;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (item.equals(rows.get(i).item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Binds again each row that shows the item.
     */
    public void updateItem(AdapterItem item) {
        if (item == null) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (item.equals(rows.get(i).item)) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Makes the item the selected one, or clears the selection for null. The listener is not
     * called.
     */
    public void setSelection(AdapterItem item) {
        AdapterItem previous = selection;
        selection = item;
        notifySelectionChanged(previous);
        notifySelectionChanged(item);
    }

    public void setSelectionIndex(int position) {
        setSelection(getItem(position));
    }

    /**
     * @return the row of the selected item, or -1
     */
    public int getSelectedIndex() {
        return getEntityPosition(selection);
    }

    /**
     * Selects the item as a tap does and tells the click listener.
     */
    public void dispatchSelection(AdapterItem item) {
        if (item == null) {
            return;
        }
        if (item.isSelectable()) {
            setSelection(item);
        }
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(item);
        }
    }

    public void dispatchSelectionAt(int position) {
        dispatchSelection(getItem(position));
    }

    /**
     * Scrolls the list to the item. An item inside a closed folder of the data list opens that
     * folder first.
     */
    public void scrollTo(AdapterItem item) {
        if (item == null) {
            return;
        }
        int position = getEntityPosition(item);
        if (position < 0 && data != null) {
            for (Object object : data) {
                if (object instanceof FolderItem && ((FolderItem) object).getItems().contains(item)) {
                    openFolder((FolderItem) object, true);
                    position = getEntityPosition(item);
                    break;
                }
            }
        }
        scrollToIndex(position);
    }

    public void scrollToIndex(int position) {
        if (recyclerView != null && position >= 0 && position < rows.size()) {
            if (recyclerView.isLaidOut() && !recyclerView.isLayoutRequested()) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                // A smooth scroll's first frame lays out a list whose layout is still pending at
                // the size it had (0 px while it was empty), and its rows keep that height. The
                // list opens on the row instead.
                recyclerView.scrollToPosition(position);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Row row = rows.get(position);
        int layout = row.item.getLayout(row.subItem
                ? PanelItem.FLAVOR_OPTION_LIST_FOLDER_SUBITEM
                : PanelItem.FLAVOR_OPTION_LIST);
        Class holderClass = row.item.getViewHolderClass();
        for (int i = 0; i < viewTypes.size(); i++) {
            ViewType type = viewTypes.get(i);
            if (type.layout == layout && type.holderClass == holderClass) {
                return i;
            }
        }
        viewTypes.add(new ViewType(layout, holderClass));
        return viewTypes.size() - 1;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewType type = viewTypes.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(type.layout, parent, false);
        ItemViewHolder holder;
        try {
            holder = (ItemViewHolder) type.holderClass.getConstructor(View.class).newInstance(view);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Creating " + type.holderClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.holderClass.getName() + " needs a public (View) constructor", e);
        }
        if (!holder.receiveTouches) {
            view.setClickable(false);
            view.setFocusable(false);
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        boolean onlySelection = !payloads.isEmpty();
        for (Object payload : payloads) {
            if (payload != SELECTION_PAYLOAD) {
                onlySelection = false;
                break;
            }
        }
        if (onlySelection) {
            holder.setSelectedState(isSelected(rows.get(position).item));
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        final AdapterItem item = rows.get(position).item;
        holder.isInVerticalLayout = isVerticalLayout();
        holder.bindData(item);
        holder.setSelectedState(isSelected(item));

        final int bindCount = ++holder.bindCount;
        ThreadUtils.runOnBackground(() -> {
            final Object asyncData;
            try {
                asyncData = holder.createAsyncData(item);
            } catch (RuntimeException e) {
                Log.e(TAG, "Loading the row data of " + item + " failed", e);
                return Unit.INSTANCE;
            }
            if (asyncData != null) {
                ThreadUtils.runOnMainThread(() -> {
                    if (holder.bindCount == bindCount) {
                        holder.bindData(item, asyncData);
                    }
                    return Unit.INSTANCE;
                });
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ItemViewHolder holder) {
        holder.isAttached = true;
        if (holder.stateHandler != null) {
            holder.stateHandler.register(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ItemViewHolder holder) {
        holder.isAttached = false;
        if (holder.stateHandler != null) {
            holder.stateHandler.unregister(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (data instanceof DataSourceArrayList) {
            ((DataSourceArrayList) data).addListener(dataListener);
            // The list may have changed while no RecyclerView showed it.
            rebuildItems();
        }
        recyclerView.addOnLayoutChangeListener(layoutListener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        if (data instanceof DataSourceArrayList) {
            ((DataSourceArrayList) data).removeListener(dataListener);
        }
        recyclerView.removeOnLayoutChangeListener(layoutListener);
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
    }

    private boolean isSelected(AdapterItem item) {
        return item != null && selection != null && item.isSelectable() && item.equals(selection);
    }

    private void notifySelectionChanged(AdapterItem item) {
        if (item == null) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (item.equals(rows.get(i).item)) {
                notifyItemChanged(i, SELECTION_PAYLOAD);
            }
        }
    }

    private void onDataChanged() {
        if (ThreadUtils.thisIsUiThread()) {
            rebuildItems();
            notifyDataSetChanged();
        } else {
            ThreadUtils.runOnMainThread(() -> {
                rebuildItems();
                notifyDataSetChanged();
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Opens the folder and closes the other folders of the data list, or closes it.
     */
    private void openFolder(FolderItem folder, boolean open) {
        for (Object object : data) {
            if (object instanceof FolderItem) {
                ((FolderItem) object).setSelected(false);
            }
        }
        folder.setSelected(open);
        rebuildItems();
        notifyDataSetChanged();
    }

    private boolean isVerticalLayout() {
        RecyclerView.LayoutManager layoutManager = recyclerView != null ? recyclerView.getLayoutManager() : null;
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL;
        }
        return layoutManager != null && !layoutManager.canScrollHorizontally();
    }

    private AdapterItem itemOf(ItemViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        return getItem(position);
    }

    void onHolderClick(ItemViewHolder holder) {
        AdapterItem item = itemOf(holder);
        if (item == null) {
            return;
        }
        if (item instanceof FolderItem && data != null) {
            openFolder((FolderItem) item, !((FolderItem) item).isSelected());
        }
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(item);
        }
    }

    void onHolderSelection(ItemViewHolder holder) {
        AdapterItem item = itemOf(holder);
        if (item != null && item.isSelectable()) {
            setSelection(item);
        }
    }

    void onHolderInvalidate(ItemViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            notifyItemChanged(position);
        }
    }

    /**
     * Gives the space fillers their share of the free length, see the class comment.
     */
    private void updateSpaceFill() {
        RecyclerView view = recyclerView;
        if (view == null) {
            return;
        }
        int rowCount = rows.size();
        int gapCount = 0;
        for (Row row : rows) {
            if (isSpaceFill(row.item)) {
                gapCount = Math.max(gapCount, ((ItemsHelper) row.item).getValue() + 1);
            }
        }
        if (gapCount == 0) {
            return;
        }

        boolean vertical = isVerticalLayout();
        int available = vertical
                ? view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()
                : view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();

        int[] rowSize = new int[rowCount];
        boolean[] laidOut = new boolean[rowCount];
        int laidOutCount = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            int position = view.getChildAdapterPosition(child);
            if (position >= 0 && position < rowCount && !laidOut[position]) {
                laidOut[position] = true;
                laidOutCount++;
                rowSize[position] = vertical ? child.getHeight() : child.getWidth();
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                    rowSize[position] += vertical
                            ? margins.topMargin + margins.bottomMargin
                            : margins.leftMargin + margins.rightMargin;
                }
            }
        }

        // The rows between the first and the last filler of a gap belong to the gap, the others to
        // the group after the last gap that ends before them.
        int[] gapFirst = new int[gapCount];
        int[] gapLast = new int[gapCount];
        int[] gapFillers = new int[gapCount];
        Arrays.fill(gapFirst, -1);
        for (int i = 0; i < rowCount; i++) {
            if (isSpaceFill(rows.get(i).item)) {
                int gap = ((ItemsHelper) rows.get(i).item).getValue();
                if (gapFirst[gap] < 0) {
                    gapFirst[gap] = i;
                }
                gapLast[gap] = i;
                gapFillers[gap]++;
            }
        }
        int[] groupSize = new int[gapCount + 1];
        int[] gapContent = new int[gapCount];
        int content = 0;
        for (int i = 0; i < rowCount; i++) {
            if (isSpaceFill(rows.get(i).item)) {
                continue;
            }
            content += rowSize[i];
            int group = 0;
            boolean inGap = false;
            for (int gap = 0; gap < gapCount; gap++) {
                if (gapFirst[gap] < 0) {
                    continue;
                }
                if (gapFirst[gap] < i && i < gapLast[gap]) {
                    gapContent[gap] += rowSize[i];
                    inGap = true;
                    break;
                }
                if (gapLast[gap] < i) {
                    group = gap + 1;
                }
            }
            if (!inGap) {
                groupSize[group] += rowSize[i];
            }
        }

        int[] gapSize = new int[gapCount];
        int free = available - content;
        // With rows off screen the lengths are unknown, and then the rows do not fit anyway.
        if (laidOutCount == rowCount && free > 0) {
            boolean centered = false;
            if (gapCount == 2) {
                int first = (available - groupSize[1]) / 2 - groupSize[0] - gapContent[0];
                if (first >= 0 && first <= free) {
                    gapSize[0] = first;
                    gapSize[1] = free - first;
                    centered = true;
                }
            }
            if (!centered) {
                for (int gap = 0; gap < gapCount; gap++) {
                    gapSize[gap] = free / gapCount + (gap == gapCount - 1 ? free % gapCount : 0);
                }
            }
        }

        int[] fillersLeft = gapFillers.clone();
        for (int i = 0; i < rowCount; i++) {
            AdapterItem item = rows.get(i).item;
            if (!isSpaceFill(item)) {
                continue;
            }
            ItemsHelper filler = (ItemsHelper) item;
            int gap = filler.getValue();
            fillersLeft[gap]--;
            // The last filler of a gap takes the remainder.
            int size = gapSize[gap] / gapFillers[gap] + (fillersLeft[gap] == 0 ? gapSize[gap] % gapFillers[gap] : 0);
            if (filler.getSize() != size) {
                filler.setSize(size);
                notifyItemChanged(i);
            }
        }
    }

    private static boolean isSpaceFill(AdapterItem item) {
        return item instanceof ItemsHelper && ((ItemsHelper) item).isSpaceFill();
    }

    private static final class Row {
        final AdapterItem item;
        final boolean subItem;

        Row(AdapterItem item, boolean subItem) {
            this.item = item;
            this.subItem = subItem;
        }
    }

    private static final class ViewType {
        final int layout;
        final Class holderClass;

        ViewType(int layout, Class holderClass) {
            this.layout = layout;
            this.holderClass = holderClass;
        }
    }

    /**
     * Told when a row is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(AdapterItem item);
    }

    /**
     * Binds one row. Subclasses need a public (View) constructor.
     */
    public abstract static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * The display density of the row's resources.
         */
        protected final float uiDensity;
        /**
         * False makes the row ignore touches; set it in the constructor.
         */
        protected boolean receiveTouches = true;
        /**
         * Whether the list runs top to bottom; set before each bind.
         */
        protected boolean isInVerticalLayout = false;
        /**
         * Whether the row is in the window.
         */
        protected boolean isAttached = false;
        /**
         * The state of the editor that shows the list, or null outside an editor. Set before the
         * subclass's fields are initialised. While the row is in the window, the holder receives
         * the events of its event table.
         */
        protected final StateHandler stateHandler;

        private volatile int bindCount = 0;

        public ItemViewHolder(View itemView) {
            super(itemView);
            uiDensity = itemView.getResources().getDisplayMetrics().density;
            stateHandler = findStateHandler(itemView.getContext());
        }

        private static StateHandler findStateHandler(Context context) {
            try {
                return StateHandler.getInstance(context);
            } catch (StateHandler.StateHandlerException e) {
                return null;
            }
        }

        public StateHandler getStateHandler() {
            return stateHandler;
        }

        /**
         * Runs on a worker thread after each bind; a non-null result goes to
         * {@link #bindData(Object, Object)}.
         */
        protected Object createAsyncData(Object item) {
            return null;
        }

        protected void bindData(Object item) {
        }

        protected void bindData(Object item, Object data) {
        }

        public abstract void setSelectedState(boolean isSelected);

        /**
         * Makes the row's item the selected one, if it is selectable.
         */
        protected void dispatchSelection() {
            OptionAdapter adapter = optionAdapter();
            if (adapter != null) {
                adapter.onHolderSelection(this);
            }
        }

        /**
         * Tells the adapter's click listener that the row was tapped.
         */
        protected void dispatchOnItemClick() {
            OptionAdapter adapter = optionAdapter();
            if (adapter != null) {
                adapter.onHolderClick(this);
            }
        }

        /**
         * Binds the row again.
         */
        protected void dispatchInvalidate() {
            OptionAdapter adapter = optionAdapter();
            if (adapter != null) {
                adapter.onHolderInvalidate(this);
            }
        }

        private OptionAdapter optionAdapter() {
            RecyclerView.Adapter adapter = getBindingAdapter();
            return adapter instanceof OptionAdapter ? (OptionAdapter) adapter : null;
        }
    }
}
