/*
 * Adds 29 FontAsset entries to the FontAsset list of the handler's AssetConfig, each pairing a
 * font id with a path under fonts/. The first 23 have a file each, in a mix of .otf and .ttf. The
 * last six give existing paths a second id, so two ids then resolve to one file.
 */
package app.assets.defaults;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.config.FontAsset;
import assets.AssetConfigBuilder;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * 编辑器的字体配置
 */
abstract class FontAssetRegistrar {
	/**
	 * Takes no decisions: every call fetches the list and issues the same 29 add calls in the same
	 * order, so calling it more than once repeats them.
	 */
	static void registerFonts( StateHandler stateHandler ) {
		AssetConfig assetConfig = (AssetConfig) stateHandler.getStateModel( AssetConfig.class );

		// This list and the one in ExtraFontAssetRegistrar are both fetched with FontAsset.class.
		AssetConfigBuilder assetList = assetConfig.getAssetList( FontAsset.class );

		// The extension varies per file: aleo_bold, both ostrich_sans files and lobster are .otf
		// and the rest are .ttf, so a path cannot be derived from its id alone.
		assetList.add( new FontAsset( "imgly_font_aleo_bold", "fonts/imgly_font_aleo_bold.otf" ) );
		assetList.add( new FontAsset( "imgly_font_ostrich_sans_black", "fonts/imgly_font_ostrich_sans_black.otf" ) );
		assetList.add( new FontAsset( "imgly_font_amaticsc", "fonts/imgly_font_amaticsc.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_sancreek", "fonts/imgly_font_sancreek.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_kumar_one_outline", "fonts/imgly_font_kumar_one_outline.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_fira_sans_regular", "fonts/imgly_font_fira_sans_regular.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_nixie_one", "fonts/imgly_font_nixie_one.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_lobster", "fonts/imgly_font_lobster.otf" ) );
		assetList.add( new FontAsset( "imgly_font_molle", "fonts/imgly_font_molle.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_ostrich_sans_bold", "fonts/imgly_font_ostrich_sans_bold.otf" ) );
		assetList.add( new FontAsset( "imgly_font_oswald_semi_bold", "fonts/imgly_font_oswald_semi_bold.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_codystar", "fonts/imgly_font_codystar.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_poppins", "fonts/imgly_font_poppins.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_trash_hand", "fonts/imgly_font_trash_hand.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_imgly_font_archivo_black", "fonts/imgly_font_archivo_black.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_carter_one", "fonts/imgly_font_carter_one.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_krona_one", "fonts/imgly_font_krona_one.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_monoton", "fonts/imgly_font_monoton.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_notable", "fonts/imgly_font_notable.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_palanquin_dark_semi_bold", "fonts/imgly_font_palanquin_dark_semi_bold.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_stint_ultra_expanded", "fonts/imgly_font_stint_ultra_expanded.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_yeseva_one", "fonts/imgly_font_yeseva_one.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_vt323", "fonts/imgly_font_vt323.ttf" ) );

		// 以下字体标识复用上面已有的字体文件
		assetList.add( new FontAsset( "imgly_font_bernier_regular", "fonts/imgly_font_sancreek.ttf" ) );
		// Here cheque_regular and kumar_one_outline both resolve to
		// fonts/imgly_font_kumar_one_outline.ttf.
		assetList.add( new FontAsset( "imgly_font_cheque_regular", "fonts/imgly_font_kumar_one_outline.ttf" ) );
		// Unlike its neighbours, this path is not among the files listed above.
		// fonts/imgly_font_permanent_marker.ttf is the file that ExtraFontAssetRegistrar adds
		// under imgly_font_permanent_marker.
		assetList.add( new FontAsset( "imgly_font_gagalin_regular", "fonts/imgly_font_permanent_marker.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_hagin_caps_thin", "fonts/imgly_font_nixie_one.ttf" ) );
		assetList.add( new FontAsset( "imgly_font_nexa_script", "fonts/imgly_font_molle.ttf" ) );
		// perfograma is the last id added here and shares the codystar file. After this call the
		// list has received 29 entries from this method.
		assetList.add( new FontAsset( "imgly_font_perfograma", "fonts/imgly_font_codystar.ttf" ) );
	}

}
