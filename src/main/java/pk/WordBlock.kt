/*
 * Fits one line of words to the block width and draws it, as plain text or as a filled box with
 * the words cut out. layout measures the text at a reference size, scales the size so the text
 * fills the width less the side insets, then measures again to get the frame height. drawText
 * places the text using the bounds kept from the last layout, so layout must run before drawing.
 */
package pk

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.text.TextPaint
import geometry.MultiRect
import nk.WordAttributes
import uk.Words

/**
 * A block of words set in one line that fills the width of the block: the text size follows from
 * the width. A masked block is a filled box with the words cut out of it.
 */
open class WordBlock @JvmOverloads constructor(
    val words: Words,
    width: Float,
    private val attributes: WordAttributes,
    val isMasked: Boolean = false
) : Block(width) {

    /** The space between the frame and the words, relative to the text height. */
    val imageInsets: MultiRect = MultiRect.permanent(0f, 0f, 0f, 0f)

    protected val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    private val textBounds = Rect()

    /**
     * Reads and writes the shared attributes object, so a new colour also shows wherever those
     * attributes are used.
     */
    override var color: Int
        get() = attributes.textColor
        set(value) {
            attributes.textColor = value
        }

    fun attributes(): WordAttributes = attributes

    /** The frame less the insets. */
    open fun innerFrame(): MultiRect {
        // Returns a rect that the caller must recycle, as drawText does.
        val inner = MultiRect.obtain(frame)
        inner.left += imageInsets.left
        inner.top += imageInsets.top
        inner.right -= imageInsets.right
        inner.bottom -= imageInsets.bottom
        return inner
    }

    private fun setupPaint(textSize: Float) {
        textPaint.typeface = attributes.getFont().typeface
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.textSize = textSize
        // With no path style, the paint keeps its previous scale and spacing.
        attributes.pathStyle?.let {
            textPaint.textScaleX = it.textScaleX
            textPaint.letterSpacing = it.letterSpacing
        }
    }

    override fun layout() {
        val text = words.text()
        setupPaint(REFERENCE_SIZE)
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        // At least 1, so empty text or text with no ink does not divide by zero.
        val textWidth = textBounds.width().coerceAtLeast(1)
        val insetX = (imageInsets.left + imageInsets.right)
        // Example: text 400 px wide at size 100, width 200, no insets: scale 0.5, final size 50.
        val scale = (width - insetX).coerceAtLeast(1f) / textWidth
        setupPaint(REFERENCE_SIZE * scale)
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        frame.set(0f, 0f, width, textBounds.height() + imageInsets.top + imageInsets.bottom)
    }

    override fun drawText(canvas: Canvas) {
        val text = words.text()
        val inner = innerFrame()
        if (isMasked) {
            // The separate layer lets DST_OUT clear only the box just filled, not what lies
            // beneath it.
            val layer = canvas.saveLayer(frame, null)
            val fill = Paint(Paint.ANTI_ALIAS_FLAG)
            fill.color = color
            canvas.drawRect(frame, fill)
            textPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            // drawText takes the baseline origin; subtracting the bounds offsets puts the ink's
            // top left at the inner frame's corner.
            canvas.drawText(text, inner.left - textBounds.left, inner.top - textBounds.top, textPaint)
            textPaint.xfermode = null
            canvas.restoreToCount(layer)
        } else {
            textPaint.color = color
            canvas.drawText(text, inner.left - textBounds.left, inner.top - textBounds.top, textPaint)
        }
        inner.recycle()
    }

    companion object {
        private const val REFERENCE_SIZE = 100f
    }
}
