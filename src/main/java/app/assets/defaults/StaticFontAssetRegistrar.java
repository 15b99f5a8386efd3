package app.assets.defaults;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.config.e_2;
import al.a_2;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * 静态字体配置
 */
abstract class StaticFontAssetRegistrar {

    static void registerStaticFonts(StateHandler stateHandler) {
        AssetConfig assetConfig = (AssetConfig) stateHandler.getStateModel(AssetConfig.class);

        a_2 assetList = assetConfig.X(e_2.class);

        // Two ids, one file: imgly_font_static_bold reuses the nunito bold file registered on this
        // line.
        assetList.a(new e_2("imgly_font_nunito_bold", "fonts/imgly_font_nunito_bold.ttf"));
        assetList.a(new e_2("imgly_font_static_bold", "fonts/imgly_font_nunito_bold.ttf"));
    }
}
