/*
 * Date sticker with white OpenSans text, no shadow, and Int.MAX_VALUE as the outline colour.
 */
package stickers

import android.content.Context
import android.graphics.Color
import core.Sticker

class WhiteDateSticker(context: Context):
    DateSticker(context, Color.WHITE, Sticker.Font.OpenSans, Color.TRANSPARENT, Int.MAX_VALUE)
