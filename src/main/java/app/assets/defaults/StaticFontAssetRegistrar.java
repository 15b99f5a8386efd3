/*
 * Adds two FontAsset entries to the handler's AssetConfig font list, both pointing at the same
 * nunito_bold file under different ids.
 */
package app.assets.defaults;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.config.FontAsset;
import assets.AssetConfigBuilder;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * 静态字体配置
 */
abstract class StaticFontAssetRegistrar {

    static void registerStaticFonts(StateHandler stateHandler) {
        AssetConfig assetConfig = (AssetConfig) stateHandler.getStateModel(AssetConfig.class);

        AssetConfigBuilder assetList = assetConfig.getAssetList(FontAsset.class);

        assetList.add(new FontAsset("imgly_font_nunito_bold", "fonts/imgly_font_nunito_bold.ttf"));
        // imgly_font_static_bold is an alias: it reuses the path registered one line up rather
        // than a file of its own.
        assetList.add(new FontAsset("imgly_font_static_bold", "fonts/imgly_font_nunito_bold.ttf"));
    }
}
