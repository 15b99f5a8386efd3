package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

/**
 * ViewHolder of overlay items: the name and the thumbnail of the item, with the selection handling
 * of {@link DefaultViewHolder}.
 */
public class OverlayViewHolder extends DefaultViewHolder {
    /**
     * When set, the "no overlay" item uses its own layout; see OverlayItem.getLayout().
     */
    public static boolean SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM = false;

    public OverlayViewHolder(View itemView) {
        super(itemView);
    }
}
