/*
 * Text sticker showing today's date in the default locale's long format, with a font size of 152
 * and padding of 38.
 */
package stickers

import android.content.Context
import android.graphics.Color
import core.Sticker
import core.TextSticker
import java.text.DateFormat
import java.util.Date

open class DateSticker(
    context: Context,
    color: Int,
    font: Sticker.Font = Sticker.Font.OpenSans,
    shadowColor: Int = Color.TRANSPARENT,
    outlineColor: Int = Color.TRANSPARENT,
    ) : TextSticker(context, color, font, shadowColor, outlineColor) {

    override val fontSize: Float
        get() = width

    override val padding: Float
        get() = height

    override fun generateText(): String {
        // Formats a new Date on each call, so the text follows the current day.
        return DateFormat.getDateInstance(DateFormat.LONG).format(Date())
    }

    private val width = 152.0f
    private val height = 38.0f
}
