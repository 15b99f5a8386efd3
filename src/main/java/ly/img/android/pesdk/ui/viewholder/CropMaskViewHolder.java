package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

/**
 * ViewHolder of crop mask items, bound like the other crop items.
 */
public class CropMaskViewHolder extends CropViewHolder {

    public CropMaskViewHolder(View itemView) {
        super(itemView);
    }
}
