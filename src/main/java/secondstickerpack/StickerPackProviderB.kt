package secondstickerpack

import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.CategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem

/**
 * The second sticker pack: one category with an item for each of its stickers, which
 * StickerPackAssetRegistrar registers with the same id. The category shows its first sticker.
 */
object StickerPackProviderB {
    @JvmStatic
    fun provider(): StringKeyItem = CategoryItem(
        "imgly_sticker_category_second_pack",
        "Second Pack",
        ImageSource.create(R.drawable.imgly_sticker_second_pack_triangle),
        getStickerPack()
    )

    @JvmStatic
    fun getStickerPack(): List<StickerItem> = listOf(
            StickerItem("imgly_sticker_second_pack_triangle", "Triangle", ImageSource.create(R.drawable.imgly_sticker_second_pack_triangle)),
            StickerItem("imgly_sticker_second_pack_diamond", "Diamond", ImageSource.create(R.drawable.imgly_sticker_second_pack_diamond))
    )
}
