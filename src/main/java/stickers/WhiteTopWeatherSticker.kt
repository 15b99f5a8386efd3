/*
 * White weather sticker with whiteTopWeatherImage, icon aligned to the top, passing 0 as the
 * fourth argument.
 */
package stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker

class WhiteTopWeatherSticker(context: Context):
    SmartWeatherSticker(context, Color.WHITE, StickerAssets.whiteTopWeatherImage, 0, SmartWeatherSticker.IconAlignment.Top)
