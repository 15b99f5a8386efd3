package app.assets.defaults;

import assets.AssetConfigBuilder;
import blending.BlendMode;
import ly.img.android.pesdk.backend.model.config.b_2;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

abstract class BlendModeConfigs {
    /**
     * Registers nine blend modes under the b_2.class builder, NORMAL first, in the order written.
     */
    static void registerBlendModes(StateHandler stateHandler) {
        AssetConfigBuilder assetList = ((AssetConfig) stateHandler.getStateModel(AssetConfig.class)).getAssetList(b_2.class);
        BlendMode blendMode = BlendMode.NORMAL;
        // The asset identifier is read from the mode itself, so an entry's id and the mode it
        // carries cannot drift apart.
        assetList.add(new b_2(blendMode.getIdentifier(), blendMode));
        BlendMode blendMode2 = BlendMode.SCREEN;
        assetList.add(new b_2(blendMode2.getIdentifier(), blendMode2));
        BlendMode blendMode3 = BlendMode.DARKEN;
        assetList.add(new b_2(blendMode3.getIdentifier(), blendMode3));
        BlendMode blendMode4 = BlendMode.LIGHTEN;
        assetList.add(new b_2(blendMode4.getIdentifier(), blendMode4));
        BlendMode blendMode5 = BlendMode.OVERLAY;
        assetList.add(new b_2(blendMode5.getIdentifier(), blendMode5));
        BlendMode blendMode6 = BlendMode.MULTIPLY;
        assetList.add(new b_2(blendMode6.getIdentifier(), blendMode6));
        BlendMode blendMode7 = BlendMode.COLOR_BURN;
        assetList.add(new b_2(blendMode7.getIdentifier(), blendMode7));
        BlendMode blendMode8 = BlendMode.HARD_LIGHT;
        assetList.add(new b_2(blendMode8.getIdentifier(), blendMode8));
        BlendMode blendMode9 = BlendMode.SOFT_LIGHT;
        assetList.add(new b_2(blendMode9.getIdentifier(), blendMode9));
    }
}
