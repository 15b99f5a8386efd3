/*
 * Fills the OverlayAsset list of the handler's AssetConfig with the no-overlay entry and six image
 * overlays. Each image overlay gets an id, an OverlayImages constant, a BlendMode and the value
 * 1.0f.
 */
package app.assets.defaults;

import assets.AssetConfigBuilder;
import blending.BlendMode;
import ly.img.android.pesdk.backend.model.config.OverlayAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import overlays.OverlayImages;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

abstract class OverlayAssetRegistrar {
  static void registerOverlays(StateHandler stateHandler) {
    AssetConfigBuilder list = ((AssetConfig) stateHandler.getStateModel(AssetConfig.class)).getAssetList(OverlayAsset.class);
    // OverlayAsset.noOverlay is added before the six named overlays.
    list.add(OverlayAsset.noOverlay);
    // The blend modes vary by overlay: golden uses LIGHTEN, lightleak1 uses SCREEN, rain and
    // vintage use OVERLAY, and mosaic and paper use MULTIPLY.
    list.add(new OverlayAsset("imgly_overlay_golden", OverlayImages.GOLDEN, BlendMode.LIGHTEN, 1.0f));
    list.add(new OverlayAsset("imgly_overlay_lightleak1", OverlayImages.LIGHTLEAK1, BlendMode.SCREEN, 1.0f));
    list.add(new OverlayAsset("imgly_overlay_rain", OverlayImages.RAIN, BlendMode.OVERLAY, 1.0f));
    list.add(new OverlayAsset("imgly_overlay_mosaic", OverlayImages.MOSAIC, BlendMode.MULTIPLY, 1.0f));
    list.add(new OverlayAsset("imgly_overlay_paper", OverlayImages.PAPER, BlendMode.MULTIPLY, 1.0f));
    list.add(new OverlayAsset("imgly_overlay_vintage", OverlayImages.VINTAGE, BlendMode.OVERLAY, 1.0f));
  }
}
