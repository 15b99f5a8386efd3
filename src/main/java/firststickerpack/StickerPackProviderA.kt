package firststickerpack

import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.CategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem

/**
 * The first sticker pack: one category with an item for each of its stickers, which
 * StickerPackAssetRegistrar registers with the same id. The category shows its first sticker.
 */
object StickerPackProviderA {
    @JvmStatic
    fun provider(): StringKeyItem = CategoryItem(
        "imgly_sticker_category_first_pack",
        "First Pack",
        ImageSource.create(R.drawable.imgly_sticker_first_pack_circle),
        getStickerPack()
    )

    @JvmStatic
    fun getStickerPack(): List<StickerItem> = listOf(
            StickerItem("imgly_sticker_first_pack_circle", "Circle", ImageSource.create(R.drawable.imgly_sticker_first_pack_circle)),
            StickerItem("imgly_sticker_first_pack_square", "Square", ImageSource.create(R.drawable.imgly_sticker_first_pack_square))
    )
}
