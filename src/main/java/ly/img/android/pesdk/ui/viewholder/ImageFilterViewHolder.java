package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

/**
 * ViewHolder of filter items: the name and the thumbnail of the item, with the selection handling of
 * {@link DefaultViewHolder}.
 */
public class ImageFilterViewHolder extends DefaultViewHolder {

    public ImageFilterViewHolder(View itemView) {
        super(itemView);
    }
}
