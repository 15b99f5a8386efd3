/*
 * White weather sticker with whiteLeftWeatherImage, icon aligned left, passing Int.MAX_VALUE as
 * the fourth argument.
 */
package stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker

class WhiteLeftMaxLayerWeatherSticker(context: Context):
    SmartWeatherSticker(context, Color.WHITE, StickerAssets.whiteLeftWeatherImage, Int.MAX_VALUE, SmartWeatherSticker.IconAlignment.Left)
