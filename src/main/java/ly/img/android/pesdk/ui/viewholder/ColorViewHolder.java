package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.panels.item.ColorRatioItem;

import uiresources.LayoutIds;

/**
 * Default ViewHolder to handle colorItems
 *
 */
public class ColorViewHolder extends OptionAdapter.ItemViewHolder implements View.OnClickListener {
    /**
     * The title textView that is used to show the items name.
     */
    private final TextView textView;
    /**
     * The content holder view, maybe you have to use this to clear the state of the view because RecyclerView are recycled
     */
    public final View contentHolder;
    /**
     * The color will be shown in this view
     */
    private final View colorView;
    /**
     * This view will by visible if this view holder represents an item which is currently active
     */
    private final View itemOptionIcon;

    /**
     * This state is used to read the color and the position of the color pipette
     */
    private ColorPipetteState colorPipetteState = getStateHandler().getStateModel(ColorPipetteState.class);

    /**
     * This is the currently bound item
     */
    private ColorItem currentItem;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void bindData(Object item) {
        bindData((ColorItem) item);
    }

    protected void bindData(ColorItem item) {
        // Kept so the pipette callbacks can push values into the item that is bound right now.
        currentItem = item;

        this.itemView.setContentDescription(item.getName());

        if (textView != null) {
            textView.setText(item.getName());
        }

        // colorView is optional in the layout; when present, its plain background shows the config
        // color.
        if (colorView != null) {
            colorView.setBackgroundColor(item.getConfig().getColor());
        }
    }

    /**
     * Looks up the child views and registers the click listener on the {@link #contentHolder}.
     *
     * @param itemView The root view of this item
     */
    public ColorViewHolder(View itemView) {
        // Field initializers, including the ColorPipetteState lookup through getStateHandler(),
        // run right after super returns and before the lookups below, so the state handler must
        // already be usable at this point.
        super(itemView);

        textView = itemView.findViewById(LayoutIds.TEXT_VIEW);
        colorView = itemView.findViewById(LayoutIds.COLOR_VIEW);
        contentHolder = itemView.findViewById(LayoutIds.CONTENT_HOLDER);

        itemOptionIcon = itemView.findViewById(LayoutIds.ITEM_OPTION_ICON);

        // Every layout used with this holder needs a content holder; a missing one throws here.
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

    /**
     * If the {@link #contentHolder} is selected, this holder is attached and the {@link #currentItem} is a
     * {@link ColorRatioItem}, the pipette color is passed to the item and the item is invalidated.
     *
     */
    protected void onColorValueChanged() {
        // Only the selected, attached holder follows the pipette, so recycled or detached holders
        // never change their item.
        if (contentHolder.isSelected() && isAttached) {
            if (currentItem instanceof ColorRatioItem) {
                ((ColorRatioItem) currentItem).setColorValue(colorPipetteState.getPipetteColor());
                // Only a color change invalidates; onPositionChanged updates the item without
                // dispatching an invalidate.
                dispatchInvalidate();
            }
        }
    }

    /**
     * If the {@link #contentHolder} is selected, this holder is attached and the {@link #currentItem} is a
     * {@link ColorRatioItem}, the pipette position is passed to the item.
     */
    protected void onPositionChanged() {
        if (contentHolder.isSelected() && isAttached) {
            if (currentItem instanceof ColorRatioItem) {
                ColorRatioItem item = (ColorRatioItem) currentItem;
                item.setWidth(colorPipetteState.getPositionX());
                item.setHeight(colorPipetteState.getPositionY());
            }
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        if (itemOptionIcon != null) {
            // GONE also frees the icon's layout space while the item is deselected.
            itemOptionIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
        this.contentHolder.setSelected(isSelected);
    }
}
