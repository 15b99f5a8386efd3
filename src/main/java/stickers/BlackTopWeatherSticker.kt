/*
 * Black weather sticker with blackTopWeatherImage, icon aligned to the top, passing 0 as the
 * fourth argument.
 */
package stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker

class BlackTopWeatherSticker(context: Context):
    SmartWeatherSticker(context, Color.BLACK, StickerAssets.blackTopWeatherImage, 0, SmartWeatherSticker.IconAlignment.Top)
