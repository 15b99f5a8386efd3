package frame

import app.DefaultImages
import frames.FrameImages
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem

/**
 * The frame pack: "no frame" and one item for each frame that FrameAssetRegistrar registers, with
 * the same id. A frame shows the image of its first part.
 */
object FramePackProvider {
    @JvmStatic
    fun getFramePack(): List<StringKeyItem?> = listOf(
        FrameItem(FrameAsset.NONE.id, "None", ImageSource.create(DefaultImages.overlayNone)),
        FrameItem("imgly_frame_dia", "Dia", ImageSource.create(FrameImages.DIA_FIRST)),
        FrameItem("imgly_frame_art_decor", "Art Decor", ImageSource.create(FrameImages.ART_DECOR_FIRST)),
        FrameItem("imgly_frame_black_passepartout", "Black Passepartout", ImageSource.create(FrameImages.BLACK_PASSEPARTOUT_FIRST)),
        FrameItem("imgly_frame_wood_passepartout", "Wood Passepartout", ImageSource.create(FrameImages.WOOD_PASSEPARTOUT_FIRST))
    )
}
