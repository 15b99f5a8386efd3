package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.RelativeLayout;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.panels.item.ItemsHelper;

/**
 * This view holder is just a place holder if some space need to be filled in a list
 *
 */
public class SpaceFillViewHolder extends OptionAdapter.ItemViewHolder {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void bindData(Object item) {
        bindData((ItemsHelper) item);
    }

    protected void bindData(ItemsHelper item) {
        // The size is used as a pixel length along the list direction; the other dimension fills
        // the parent.
        int i = item.getSize();

        if (isInVerticalLayout) {
            // Vertical lists take the size as the height, and horizontal lists take it as the
            // width.
            this.itemView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    i
            ));
        } else {
            this.itemView.setLayoutParams(new RelativeLayout.LayoutParams(
                    i,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ));
        }
    }

    /**
     * Creates the place holder; it does not receive touches.
     *
     * @param itemView The root view of this item
     */
    public SpaceFillViewHolder(View itemView) {
        super(itemView);
        // A filler never reacts to touches.
        receiveTouches = false;
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        // DO nothing
    }

}
