package customstickers

import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.CategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerItem

/**
 * The custom sticker pack: a category with an item for each of its stickers, which
 * StickerPackAssetRegistrar registers with the same id. The category shows its first sticker.
 */
class CustomStickerPack : CategoryItem(
    "imgly_sticker_category_custom",
    "Custom",
    ImageSource.create(R.drawable.imgly_sticker_custom_triangle),
    listOf(
            StickerItem("imgly_sticker_custom_triangle", "Triangle", ImageSource.create(R.drawable.imgly_sticker_custom_triangle)),
            StickerItem("imgly_sticker_custom_diamond", "Diamond", ImageSource.create(R.drawable.imgly_sticker_custom_diamond))
    )
)
