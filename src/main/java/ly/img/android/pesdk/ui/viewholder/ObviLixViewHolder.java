package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

/**
 * ViewHolder of text design items: the name and the thumbnail of the item, with the selection handling of
 * {@link DefaultViewHolder}.
 */
public class ObviLixViewHolder extends DefaultViewHolder {

    public ObviLixViewHolder(View itemView) {
        super(itemView);
    }
}
