/*
 * Date sticker with white NunitoBold text, a 0xFF8600EF shadow and a 0xFF27FFB1 outline.
 */
package stickers

import android.content.Context
import android.graphics.Color
import core.Sticker

class NunitoDateSticker(context: Context):
    DateSticker(context, Color.WHITE, Sticker.Font.NunitoBold, 0xFF8600EF.toInt(), 0xFF27FFB1.toInt())
