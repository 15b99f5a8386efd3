/*
 * Appends twenty-one font assets to the FontAsset list of the handler's AssetConfig state model,
 * each pairing an id with an asset path under fonts/. DefaultAssetRegistrar.registerAll calls it
 * after BlendModeConfigs and before StickerShapeConfigs, and ClassPreloader initializes the class
 * earlier.
 */
package app.assets.defaults;

import assets.AssetConfigBuilder;
import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

abstract class FontAssetRegistrar2 {
  static void registerFonts(StateHandler stateHandler) {
    // The builder is fetched once and reused for every add, so all entries go into the FontAsset
    // list of this handler's AssetConfig.
    final AssetConfigBuilder list = ((AssetConfig) stateHandler.getStateModel(AssetConfig.class)).getAssetList(FontAsset.class);
    list.add(new FontAsset("imgly_font_abril_fatface_regular", "fonts/imgly_font_abril_fatface_regular.ttf"));
    list.add(new FontAsset("imgly_font_allison_regular", "fonts/imgly_font_allison_regular.ttf"));
    // Three entries, handycheera, montserrat_light and ostrich_sans_heavy, point at .otf files;
    // all the others use .ttf.
    list.add(new FontAsset("imgly_font_handycheera_regular", "fonts/imgly_font_handycheera_regular.otf"));
    // Ids need not match file names. hello_sunshine, hello_sunshine_italic, cookie_regular and
    // wolesbro all point at imgly_font_cookie_regular.ttf.
    list.add(new FontAsset("imgly_font_hello_sunshine", "fonts/imgly_font_cookie_regular.ttf"));
    list.add(new FontAsset("imgly_font_hello_sunshine_italic", "fonts/imgly_font_cookie_regular.ttf"));
    list.add(new FontAsset("imgly_font_hello_sunshine_marker", "fonts/imgly_font_permanent_marker.ttf"));
    list.add(new FontAsset("imgly_font_montserrat_light", "fonts/imgly_font_montserrat_light.otf"));
    list.add(new FontAsset("imgly_font_ostrich_sans_heavy", "fonts/imgly_font_ostrich_sans_heavy.otf"));
    list.add(new FontAsset("imgly_font_roboto_black", "fonts/imgly_font_roboto_black.ttf"));
    list.add(new FontAsset("imgly_font_roboto_light", "fonts/imgly_font_roboto_light.ttf"));
    list.add(new FontAsset("imgly_font_petit_formal_script", "fonts/imgly_font_petit_formal_script.ttf"));
    list.add(new FontAsset("imgly_font_rasa_500", "fonts/imgly_font_rasa_500.ttf"));
    list.add(new FontAsset("imgly_font_rasa_regular", "fonts/imgly_font_rasa_regular.ttf"));
    list.add(new FontAsset("imgly_font_sue_ellen_francisco", "fonts/imgly_font_sue_ellen_francisco.ttf"));
    list.add(new FontAsset("imgly_font_ultra", "fonts/imgly_font_ultra.ttf"));
    list.add(new FontAsset("imgly_font_cookie_regular", "fonts/imgly_font_cookie_regular.ttf"));
    // These four ids reuse files already registered above. panton_black_caps and panton_light_caps
    // use the Roboto black and light files, summer_font_light uses the Sue Ellen Francisco file
    // and amberlight uses the Allison file.
    list.add(new FontAsset("imgly_font_panton_black_caps", "fonts/imgly_font_roboto_black.ttf"));
    list.add(new FontAsset("imgly_font_panton_light_caps", "fonts/imgly_font_roboto_light.ttf"));
    list.add(new FontAsset("imgly_font_summer_font_light", "fonts/imgly_font_sue_ellen_francisco.ttf"));
    list.add(new FontAsset("imgly_font_amberlight", "fonts/imgly_font_allison_regular.ttf"));
    list.add(new FontAsset("imgly_font_wolesbro", "fonts/imgly_font_cookie_regular.ttf"));
  }
}
