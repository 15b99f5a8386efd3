/*
 * White weather sticker with whiteLeftWeatherImage, icon aligned left, passing 0 as the fourth
 * argument.
 */
package stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker

class WhiteLeftWeatherSticker(context: Context):
    SmartWeatherSticker(context, Color.WHITE, StickerAssets.whiteLeftWeatherImage, 0, SmartWeatherSticker.IconAlignment.Left)
