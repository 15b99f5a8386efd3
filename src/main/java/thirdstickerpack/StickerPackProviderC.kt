package thirdstickerpack

import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.CategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem

/**
 * The third sticker pack: one category with an item for each of its stickers, which
 * StickerPackAssetRegistrar registers with the same id. The category shows its first sticker.
 */
object StickerPackProviderC {
    @JvmStatic
    fun provider(): StringKeyItem = CategoryItem(
        "imgly_sticker_category_third_pack",
        "Third Pack",
        ImageSource.create(R.drawable.imgly_sticker_third_pack_circle),
        getStickerPack()
    )

    @JvmStatic
    fun getStickerPack(): List<StickerItem> = listOf(
            StickerItem("imgly_sticker_third_pack_circle", "Circle", ImageSource.create(R.drawable.imgly_sticker_third_pack_circle)),
            StickerItem("imgly_sticker_third_pack_square", "Square", ImageSource.create(R.drawable.imgly_sticker_third_pack_square))
    )
}
