/*
 * Date sticker with white OpenSans text, no shadow and a 0xFF0057FF outline.
 */
package stickers

import android.content.Context
import android.graphics.Color
import core.Sticker

class AquaDateSticker(context: Context):
    DateSticker(context, Color.WHITE, Sticker.Font.OpenSans, Color.TRANSPARENT, 0xFF0057FF.toInt())
