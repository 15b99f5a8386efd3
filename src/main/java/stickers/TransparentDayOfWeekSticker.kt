/*
 * Weekday sticker with transparent OpenSans text and a white outline, so only the outline shows.
 */
package stickers

import android.content.Context
import android.graphics.Color
import core.Sticker

class TransparentDayOfWeekSticker(context: Context):
    DayOfWeekSticker(context, Color.TRANSPARENT, Sticker.Font.OpenSans, Color.TRANSPARENT, Color.WHITE)
