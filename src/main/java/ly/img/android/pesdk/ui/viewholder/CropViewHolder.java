package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import ly.img.android.pesdk.backend.model.config.CropRatioConfig;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.panels.item.CropItem;
import ly.img.android.pesdk.ui.panels.item.PanelItem;

/**
 * ViewHolder of {@link CropItem}s. An item without a name is titled with its aspect ratio, for
 * example "16 : 9", from the crop ratio of the same id in the {@link AssetConfig}.
 */
public class CropViewHolder extends DefaultViewHolder {

    public CropViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindData(PanelItem item) {
        if (stateHandler != null) {
            // Sets the item's name when it has none, so the title below shows it.
            ((CropItem) item).getDisplayName(stateHandler.getStateModel(AssetConfig.class).getAssetList(CropRatioConfig.class));
        }
        super.bindData(item);
    }
}
