package app.assets.defaults;

import ly.img.android.pesdk.backend.model.config.f_2;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

abstract class StickerDefaults {
    /**
     * Adds only the single entry f_2.t under f_2.class.
     */
    static void setDefaultSticker(StateHandler stateHandler) {
        ((AssetConfig) stateHandler.getStateModel(AssetConfig.class)).X(f_2.class).add(f_2.t);
    }
}
