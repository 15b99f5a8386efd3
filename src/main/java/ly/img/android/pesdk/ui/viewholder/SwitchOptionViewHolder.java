package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import ly.img.android.pesdk.ui.panels.item.PanelItem;
import ly.img.android.pesdk.ui.panels.item.SwitchOptionItem;

/**
 * ViewHolder of {@link SwitchOptionItem}s. A switched on item shows the {@link #contentHolder},
 * and with it its children, as activated.
 */
public class SwitchOptionViewHolder extends DefaultViewHolder {

    public SwitchOptionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindData(PanelItem item) {
        super.bindData(item);
        contentHolder.setActivated(((SwitchOptionItem) item).isChecked());
    }
}
