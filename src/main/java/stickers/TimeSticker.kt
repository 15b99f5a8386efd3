/*
 * Renders the time as hour:minute text through TextSticker. When the device uses the 12-hour
 * clock, it adds a lowercase am/pm marker in the bottom-right corner. Every part is formatted from
 * one Date taken at construction, so hour, minute and marker always agree. extraHeight reserves
 * room for the marker below the digits.
 */
package stickers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextPaint
import android.text.format.DateFormat
import core.Sticker
import core.TextSticker
import geometry.MultiRect
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * textColor colours only the am/pm marker; color goes to TextSticker and colours the digits.
 */
open class TimeSticker(
    context: Context,
    textColor: Int,
    color: Int,
    font: Sticker.Font = Sticker.Font.OpenSans,
    shadowColor: Int = Color.TRANSPARENT,
    outlineColor: Int = Color.TRANSPARENT,
) : TextSticker(context, color, font, shadowColor, outlineColor) {

    private val date = Date()

    private val locale: Locale = Locale.getDefault()

    override val fontSize: Float
        get() = width

    private val width = 330.0f

    protected val is12Hour = !DateFormat.is24HourFormat(context)

    /**
     * hh gives 01 to 12 and HH gives 00 to 23, so 14:05 shows as 02:05 with a pm marker in 12-hour
     * mode in an English locale.
     */
    protected val hour = with(SimpleDateFormat(if (is12Hour) "hh" else "HH", locale)) { format(date) }

    protected val minute = with(SimpleDateFormat("mm", locale)) { format(date) }

    /**
     * Set only in 12-hour mode, the only case in which markerPaint dereferences it; the marker
     * always uses OpenSans.
     */
    protected val typeface = if (is12Hour) getDrawableFont(Sticker.Font.OpenSans) else null

    protected val amPmText = if (is12Hour) with(SimpleDateFormat("a", locale)) { format(date).lowercase(locale) } else ""

    protected val textSize = 100.0f

    protected val markerPaint: TextPaint? by lazy {
        if (is12Hour) {
            TextPaint(basePaint).apply {
                textSize = this@TimeSticker.textSize
                typeface = this@TimeSticker.typeface!!.typeface
                this.color = textColor
            }
        } else {
            null
        }
    }

    protected val textBounds: MultiRect by lazy {
        typeface?.measure(amPmText, textSize) ?: MultiRect.obtainEmpty()
    }

    /**
     * Marker height plus 50 pixels of room in 12-hour mode, 0 otherwise.
     */
    override val extraHeight: Float = if (is12Hour) textBounds.height() + 50 else 0f

    override fun generateText(): String {
        return "$hour:$minute"
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        drawMarker(canvas)
    }

    // Draws the am/pm marker in the bottom right corner when the 12-hour clock is used.
    fun drawMarker(canvas: Canvas) {
        if (is12Hour) {
            canvas.drawText(amPmText,
                size.width - textBounds.getRight(),
                size.height - textBounds.getBottom(),
                markerPaint!!,
            )
        }
    }
}
