package stickerpack

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.CategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import stickers.WhiteDateSticker
import stickers.WhiteDayOfWeekSticker
import stickers.WhiteTimeSticker

/**
 * The smart sticker pack: one category with an item for the weekday, date and time groups that
 * SmartStickerConfigs registers, with the same ids. Each item shows the first sticker of its group.
 */
object SmartStickerPackProvider {
    @JvmStatic
    fun getStickerPack(): StringKeyItem = CategoryItem(
        "imgly_sticker_category_smart",
        "Smart",
        ImageSource.create(WhiteTimeSticker::class.java),
        listOf(
                StickerItem("imgly_smart_sticker_weekday", "Weekday", ImageSource.create(WhiteDayOfWeekSticker::class.java)),
                StickerItem("imgly_smart_sticker_date", "Date", ImageSource.create(WhiteDateSticker::class.java)),
                StickerItem("imgly_smart_sticker_time", "Time", ImageSource.create(WhiteTimeSticker::class.java))
        )
    )
}
