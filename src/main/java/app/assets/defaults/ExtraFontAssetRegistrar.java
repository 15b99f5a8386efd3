/*
 * Adds twelve FontAsset entries, each pairing an id with a font file path, to the list fetched
 * with the same FontAsset.class key that FontAssetRegistrar and StaticFontAssetRegistrar use.
 */
package app.assets.defaults;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.config.FontAsset;
import assets.AssetConfigBuilder;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * 扩展字体配置
 */
abstract class ExtraFontAssetRegistrar {

    static void registerExtraFonts(StateHandler stateHandler) {
        AssetConfig assetConfig = (AssetConfig) stateHandler.getStateModel(AssetConfig.class);

        AssetConfigBuilder assetList = assetConfig.getAssetList(FontAsset.class);

        // The first seven ids each name a file of their own, and these seven are the only paths
        // this registrar uses.
        assetList.add(new FontAsset("imgly_font_open_sans_bold", "fonts/imgly_font_open_sans_bold.ttf"));
        assetList.add(new FontAsset("imgly_font_bungee_inline", "fonts/imgly_font_bungee_inline.ttf"));
        assetList.add(new FontAsset("imgly_font_outfit_bold", "fonts/imgly_font_outfit_bold.ttf"));
        assetList.add(new FontAsset("imgly_font_lexend_bold", "fonts/imgly_font_lexend_bold.ttf"));
        assetList.add(new FontAsset("imgly_font_permanent_marker", "fonts/imgly_font_permanent_marker.ttf"));
        assetList.add(new FontAsset("imgly_font_roboto_black_italic", "fonts/imgly_font_roboto_black_italic.ttf"));
        assetList.add(new FontAsset("imgly_font_roboto_light_italic", "fonts/imgly_font_roboto_light_italic.ttf"));
        // From here on, each id points at one of the files above. For example,
        // imgly_font_intro_inline loads fonts/imgly_font_bungee_inline.ttf, so the list gets
        // twelve ids over seven files.
        assetList.add(new FontAsset("imgly_font_intro_inline", "fonts/imgly_font_bungee_inline.ttf"));
        assetList.add(new FontAsset("imgly_font_panton_black_italic_caps", "fonts/imgly_font_roboto_black_italic.ttf"));
        assetList.add(new FontAsset("imgly_font_panton_light_italic_caps", "fonts/imgly_font_roboto_light_italic.ttf"));
        assetList.add(new FontAsset("imgly_font_galano_grotesque_bold", "fonts/imgly_font_lexend_bold.ttf"));
        assetList.add(new FontAsset("imgly_font_campton_bold", "fonts/imgly_font_outfit_bold.ttf"));
    }
}
