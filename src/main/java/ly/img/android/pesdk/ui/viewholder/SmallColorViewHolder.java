package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem;

import uiresources.LayoutIds;

/**
 * Default ViewHolder to handle colorItems
 *
 */
public class SmallColorViewHolder extends OptionAdapter.ItemViewHolder implements View.OnClickListener {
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
     * Reused across binds; each bind puts a new filter on it.
     */
    private final Paint paint = new Paint();
    /**
     * Identity matrix in Android's 4x5 row layout. bindData rewrites only the diagonal entries 0,
     * 6, 12 and 18.
     */
    private final float[] colorMatrixValues = new float[]{
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0,
    };

    /**
     * {@inheritDoc}
     */
    @Override
    protected void bindData(Object item) {
        bindData((ColorItem) item);
    }

    protected void bindData(ColorItem item) {
        this.itemView.setContentDescription(item.getName());

        if (textView != null) {
            textView.setText(item.getName());
        }

        if (colorView != null) {
            // Tints the view through a color matrix filter on a hardware layer.

            int color = item.getConfig().getColor();

            int b = Color.red(color);
            int g = Color.green(color);
            int r = Color.blue(color);
            int a = Color.alpha(color);

            // Each channel of colorView's drawing is multiplied by the matching channel of the
            // color: index 0 gets Color.red, 6 green, 12 blue and 18 alpha. For 0xFF808000 this
            // gives about 0.502, 0.502, 0 and 1.
            colorMatrixValues[0] = b / 255f;
            colorMatrixValues[6] = g / 255f;
            colorMatrixValues[12] = r / 255f;
            colorMatrixValues[18] = a / 255f;
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrixValues));
            // The filter reaches the view only through the paint of its hardware layer, so the
            // layer is set again with the new paint on every bind.
            colorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }


    /**
     * Looks up the child views and registers the click listener on the {@link #contentHolder}.
     *
     * @param itemView The root view of this item
     */
    public SmallColorViewHolder(View itemView) {
        super(itemView);

        textView = itemView.findViewById(LayoutIds.TEXT_VIEW);
        colorView = itemView.findViewById(LayoutIds.COLOR_VIEW);
        contentHolder = itemView.findViewById(LayoutIds.CONTENT_HOLDER);

        itemOptionIcon = itemView.findViewById(LayoutIds.ITEM_OPTION_ICON);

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
        if (itemOptionIcon != null) {
            itemOptionIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
        this.contentHolder.setSelected(isSelected);
    }
}
