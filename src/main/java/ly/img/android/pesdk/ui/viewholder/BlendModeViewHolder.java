package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.panels.item.PanelItem;

import uiresources.LayoutIds;

/**
 * ViewHolder for blend mode items. It handles item selection clicks and scales the item by its selection state.
 *
 */
public class BlendModeViewHolder extends OptionAdapter.ItemViewHolder implements View.OnClickListener {
    /**
     * The title textView that is used to show the items name.
     */
    private final TextView textView;
    /**
     * The content holder view, maybe you have to use this to clear the state of the view because RecyclerView are recycled
     */
    public final View contentHolder;
    /**
     * Deselected items draw at 7/9 of their size, about 0.778, so a 90 px item shows as 70 px.
     * Scaling changes only the drawing, not the layout size.
     */
    public static float DESELECTED_SCALE_VALUE = 7f / 9f;
    /**
     * These are static and not final, so a change applies to every holder at its next
     * setSelectedState.
     */
    public static float SELECTED_SCALE_VALUE = 1;

    /**
     * {@inheritDoc}
     */

    @Override
    protected void bindData(Object item) {
        // Only PanelItem instances can be bound; any other type throws ClassCastException here.
        bindData((PanelItem) item);
    }

    protected void bindData(PanelItem item) {
        this.itemView.setContentDescription(item.getName());

        if (textView != null) {
            textView.setText(item.getName());
        }
    }

    /**
     * Looks up the child views and registers the click listener on the {@link #contentHolder}.
     *
     * @param itemView The root view of this item
     */
    public BlendModeViewHolder(View itemView) {
        super(itemView);

        textView = itemView.findViewById(LayoutIds.TEXT_VIEW);
        contentHolder = itemView.findViewById(LayoutIds.CONTENT_HOLDER);

        contentHolder.setOnClickListener(this);
    }

    /**
     * Called when the {@link #contentHolder} view is clicked. It dispatches a
     * {@link #dispatchSelection() SelectedState} event and an {@link #dispatchOnItemClick() OnItemClick} event.
     *
     * @param view The view that is clicked
     */
    @Override
    public void onClick(View view) {
        dispatchSelection();
        dispatchOnItemClick();
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        contentHolder.setSelected(isSelected);
        float scale = isSelected ? SELECTED_SCALE_VALUE : DESELECTED_SCALE_VALUE;
        this.itemView.setScaleX(scale);
        this.itemView.setScaleY(scale);
    }
}
