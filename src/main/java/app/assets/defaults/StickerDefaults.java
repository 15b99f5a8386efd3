/*
 * Seeds the frame asset list, not a sticker list: setDefaultSticker fetches the builder
 * AssetConfig holds for FrameAsset.class and adds FrameAsset.NONE to it, with no duplicate check
 * of its own.
 */
package app.assets.defaults;

import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

abstract class StickerDefaults {
    /**
     * Adds only the single entry FrameAsset.NONE under FrameAsset.class.
     */
    static void setDefaultSticker(StateHandler stateHandler) {
        ((AssetConfig) stateHandler.getStateModel(AssetConfig.class)).getAssetList(FrameAsset.class).add(FrameAsset.NONE);
    }
}
