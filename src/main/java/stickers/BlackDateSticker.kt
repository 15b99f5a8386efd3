/*
 * Date sticker with white OpenSans text, no shadow and a black outline.
 */
package stickers

import android.content.Context
import android.graphics.Color
import core.Sticker

class BlackDateSticker(context: Context):
    DateSticker(context, Color.WHITE, Sticker.Font.OpenSans, Color.TRANSPARENT, Color.BLACK)
