/*
 * Fills the blend mode asset list from the BlendMode enum, one BlendModeAsset per chosen mode,
 * each built from the enum constant and its name.
 */
package app.assets.defaults;

import assets.AssetConfigBuilder;
import blending.BlendMode;
import ly.img.android.pesdk.backend.model.config.BlendModeAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

abstract class BlendModeConfigs {
    /**
     * Registers nine blend modes under the BlendModeAsset.class builder, NORMAL first, in the order written.
     */
    static void registerBlendModes(StateHandler stateHandler) {
        // The builder is fetched once from the handler's AssetConfig, and every add below goes to
        // it.
        AssetConfigBuilder assetList = ((AssetConfig) stateHandler.getStateModel(AssetConfig.class)).getAssetList(BlendModeAsset.class);
        BlendMode blendMode = BlendMode.NORMAL;
        // The asset id is the constant's name(): BlendMode.NORMAL yields the id "NORMAL", so
        // renaming an enum constant also changes the id of its asset.
        assetList.add(new BlendModeAsset(blendMode.name(), blendMode));
        BlendMode blendMode2 = BlendMode.SCREEN;
        assetList.add(new BlendModeAsset(blendMode2.name(), blendMode2));
        BlendMode blendMode3 = BlendMode.DARKEN;
        assetList.add(new BlendModeAsset(blendMode3.name(), blendMode3));
        BlendMode blendMode4 = BlendMode.LIGHTEN;
        assetList.add(new BlendModeAsset(blendMode4.name(), blendMode4));
        BlendMode blendMode5 = BlendMode.OVERLAY;
        assetList.add(new BlendModeAsset(blendMode5.name(), blendMode5));
        BlendMode blendMode6 = BlendMode.MULTIPLY;
        assetList.add(new BlendModeAsset(blendMode6.name(), blendMode6));
        BlendMode blendMode7 = BlendMode.COLOR_BURN;
        assetList.add(new BlendModeAsset(blendMode7.name(), blendMode7));
        BlendMode blendMode8 = BlendMode.HARD_LIGHT;
        assetList.add(new BlendModeAsset(blendMode8.name(), blendMode8));
        BlendMode blendMode9 = BlendMode.SOFT_LIGHT;
        // The method does no duplicate check of its own, so a second call issues all nine adds
        // again.
        assetList.add(new BlendModeAsset(blendMode9.name(), blendMode9));
    }
}
