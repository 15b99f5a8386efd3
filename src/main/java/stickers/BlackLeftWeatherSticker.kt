/*
 * Black weather sticker with blackLeftWeatherImage, icon aligned left, passing 0 as the fourth
 * argument.
 */
package stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker

class BlackLeftWeatherSticker(context: Context):
    SmartWeatherSticker(context, Color.BLACK, StickerAssets.blackLeftWeatherImage, 0, SmartWeatherSticker.IconAlignment.Left)
