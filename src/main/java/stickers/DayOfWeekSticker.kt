/*
 * Text sticker showing the full weekday name for the current date, for example Monday in an
 * English locale; styling defaults to OpenSans with no shadow or outline.
 */
package stickers

import android.content.Context
import android.graphics.Color
import core.Sticker
import core.TextSticker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class DayOfWeekSticker(
    context: Context,
    color: Int,
    font: Sticker.Font = Sticker.Font.OpenSans,
    shadowColor: Int = Color.TRANSPARENT,
    outlineColor: Int = Color.TRANSPARENT,
) : TextSticker(context, color, font, shadowColor, outlineColor) {

    override fun generateText(): String {
        return SimpleDateFormat("EEEE", Locale.getDefault()).format(Date())
    }
}
