/*
 * White NunitoBold time with shadow and outline; the am/pm marker still uses OpenSans.
 */
package stickers

import android.content.Context
import android.graphics.Color
import core.Sticker

class NunitoTimeSticker(context: Context):
    TimeSticker(context, Color.WHITE, Color.WHITE, Sticker.Font.NunitoBold, 0xFF8600EF.toInt(), 0xFF27FFB1.toInt())
