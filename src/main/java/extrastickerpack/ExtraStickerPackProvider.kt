/*
 * Builds, on each call, a new category item holding twelve sticker items, each made of an id, a
 * display label and an image source created from a StickerImages constant. The category's own
 * thumbnail is a separate image source created from StickerImages.CAMERA, not read from the first
 * item. Reordering the list or swapping the first sticker therefore leaves the thumbnail as it
 * was, so both places have to change together.
 */
package extrastickerpack

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.CategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import stickers.StickerImages

/**
 * The extra sticker pack: one category with an item for each animated sticker that
 * StickerAssetRegistrar registers, with the same id. The category shows its first sticker.
 */
object ExtraStickerPackProvider {
    @JvmStatic
    fun getStickerPack(): StringKeyItem = CategoryItem(
        "imgly_sticker_category_animated",
        "Animated",
        ImageSource.create(StickerImages.CAMERA),
        listOf(
                StickerItem("imgly_sticker_animated_camera", "Camera", ImageSource.create(StickerImages.CAMERA)),
                StickerItem("imgly_sticker_animated_clouds", "Clouds", ImageSource.create(StickerImages.CLOUDS)),
                StickerItem("imgly_sticker_animated_coffee", "Coffee", ImageSource.create(StickerImages.COFFEE)),
                StickerItem("imgly_sticker_animated_fire", "Fire", ImageSource.create(StickerImages.FIRE)),
                StickerItem("imgly_sticker_animated_flower", "Flower", ImageSource.create(StickerImages.FLOWER)),
                StickerItem("imgly_sticker_animated_gift", "Gift", ImageSource.create(StickerImages.GIFT)),
                StickerItem("imgly_sticker_animated_heart", "Heart", ImageSource.create(StickerImages.HEART)),
                StickerItem("imgly_sticker_animated_movie_clap", "Movie Clap", ImageSource.create(StickerImages.MOVIE_CLAP)),
                StickerItem("imgly_sticker_animated_rainbow", "Rainbow", ImageSource.create(StickerImages.RAINBOW)),
                StickerItem("imgly_sticker_animated_stars", "Stars", ImageSource.create(StickerImages.STARS)),
                StickerItem("imgly_sticker_animated_sun", "Sun", ImageSource.create(StickerImages.SUN)),
                StickerItem("imgly_sticker_animated_thumbs_up", "Thumbs Up", ImageSource.create(StickerImages.THUMBS_UP))
        )
    )
}
