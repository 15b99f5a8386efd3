/*
 * Builds the shapes category of the sticker selection: a CategoryItem with id
 * imgly_sticker_category_shapes, label Shapes, the badge 01 drawable as its icon and twenty
 * StickerItems. Each item pairs a string id and a label with an ImageSource made from the matching
 * field of stickerimages.ImageSource. That class is imported as ShapeImages so its name does not
 * clash with the decoder ImageSource. The list is not in numeric order: badge 12 comes third, and
 * spray 04 comes before spray 03.
 */
package stickerpack

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.CategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import stickerimages.ImageSource as ShapeImages

/**
 * The sticker pack: one category with an item for each shape sticker that StickerShapeConfigs
 * registers, with the same id. The category shows its first sticker.
 */
object StickerPackProvider {
    @JvmStatic
    fun getStickerPack(): StringKeyItem = CategoryItem(
        "imgly_sticker_category_shapes",
        "Shapes",
        ImageSource.create(ShapeImages.badge01),
        listOf(
                StickerItem("imgly_sticker_shapes_badge_01", "Badge 01", ImageSource.create(ShapeImages.badge01)),
                StickerItem("imgly_sticker_shapes_badge_04", "Badge 04", ImageSource.create(ShapeImages.badge04)),
                StickerItem("imgly_sticker_shapes_badge_12", "Badge 12", ImageSource.create(ShapeImages.badge12)),
                StickerItem("imgly_sticker_shapes_badge_06", "Badge 06", ImageSource.create(ShapeImages.badge06)),
                StickerItem("imgly_sticker_shapes_badge_13", "Badge 13", ImageSource.create(ShapeImages.badge13)),
                StickerItem("imgly_sticker_shapes_badge_36", "Badge 36", ImageSource.create(ShapeImages.badge36)),
                StickerItem("imgly_sticker_shapes_badge_08", "Badge 08", ImageSource.create(ShapeImages.badge08)),
                StickerItem("imgly_sticker_shapes_badge_11", "Badge 11", ImageSource.create(ShapeImages.badge11)),
                StickerItem("imgly_sticker_shapes_badge_35", "Badge 35", ImageSource.create(ShapeImages.badge35)),
                StickerItem("imgly_sticker_shapes_badge_28", "Badge 28", ImageSource.create(ShapeImages.badge28)),
                StickerItem("imgly_sticker_shapes_badge_32", "Badge 32", ImageSource.create(ShapeImages.badge32)),
                StickerItem("imgly_sticker_shapes_badge_15", "Badge 15", ImageSource.create(ShapeImages.badge15)),
                StickerItem("imgly_sticker_shapes_badge_20", "Badge 20", ImageSource.create(ShapeImages.badge20)),
                StickerItem("imgly_sticker_shapes_badge_18", "Badge 18", ImageSource.create(ShapeImages.badge18)),
                StickerItem("imgly_sticker_shapes_badge_19", "Badge 19", ImageSource.create(ShapeImages.badge19)),
                StickerItem("imgly_sticker_shapes_arrow_02", "Arrow 02", ImageSource.create(ShapeImages.arrow02)),
                StickerItem("imgly_sticker_shapes_arrow_03", "Arrow 03", ImageSource.create(ShapeImages.arrow03)),
                StickerItem("imgly_sticker_shapes_spray_01", "Spray 01", ImageSource.create(ShapeImages.spray01)),
                StickerItem("imgly_sticker_shapes_spray_04", "Spray 04", ImageSource.create(ShapeImages.spray04)),
                StickerItem("imgly_sticker_shapes_spray_03", "Spray 03", ImageSource.create(ShapeImages.spray03))
        )
    )
}
