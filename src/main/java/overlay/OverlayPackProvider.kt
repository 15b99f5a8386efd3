package overlay

import app.DefaultImages
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.ui.panels.item.OverlayItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import overlays.OverlayImages

/**
 * The overlay pack: "no overlay" and one item for each overlay that OverlayAssetRegistrar
 * registers, with the same id and its image as thumbnail.
 */
object OverlayPackProvider {
    @JvmStatic
    fun getOverlayPack(): List<StringKeyItem?> = listOf(
        OverlayItem(OverlayAsset.noOverlay.id, "None", ImageSource.create(DefaultImages.overlayNone)),
        OverlayItem("imgly_overlay_golden", "Golden", ImageSource.create(OverlayImages.GOLDEN)),
        OverlayItem("imgly_overlay_lightleak1", "Light Leak", ImageSource.create(OverlayImages.LIGHTLEAK1)),
        OverlayItem("imgly_overlay_rain", "Rain", ImageSource.create(OverlayImages.RAIN)),
        OverlayItem("imgly_overlay_mosaic", "Mosaic", ImageSource.create(OverlayImages.MOSAIC)),
        OverlayItem("imgly_overlay_paper", "Paper", ImageSource.create(OverlayImages.PAPER)),
        OverlayItem("imgly_overlay_vintage", "Vintage", ImageSource.create(OverlayImages.VINTAGE))
    )
}
