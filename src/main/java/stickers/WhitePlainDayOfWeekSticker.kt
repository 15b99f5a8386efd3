/*
 * Weekday sticker in white OpenSans text, with shadow and outline both set to transparent.
 */
package stickers

import android.content.Context
import android.graphics.Color
import core.Sticker

class WhitePlainDayOfWeekSticker(context: Context):
    DayOfWeekSticker(context, Color.WHITE, Sticker.Font.OpenSans, Color.TRANSPARENT, Color.TRANSPARENT)
