package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

/**
 * ViewHolder of frame items: the name and the thumbnail of the item, with the selection handling of
 * {@link DefaultViewHolder}.
 */
public class FrameViewHolder extends DefaultViewHolder {

    public FrameViewHolder(View itemView) {
        super(itemView);
    }
}
