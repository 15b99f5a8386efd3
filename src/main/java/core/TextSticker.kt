package core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import font.DrawableFont
import geometry.MultiRect
import model.ImageSize
import kotlin.math.ceil

/**
 * A sticker of one line of text ([generateText]) in [color], with an optional drop shadow in
 * [shadowColor] and an outline in [outlineColor] drawn behind it (a transparent colour draws
 * none). The sticker is the text's size plus [padding] on each side; [extraHeight] adds room
 * below it for subclasses.
 */
open class TextSticker(
    context: Context,
    color: Int,
    font: Sticker.Font,
    shadowColor: Int,
    outlineColor: Int,
) : Sticker(context) {

    private val fillColor = color
    private val shadowFillColor = shadowColor
    private val outlineFillColor = outlineColor

    val drawableFont: DrawableFont = getDrawableFont(font)

    /** Text size in pixels. */
    open val fontSize: Float = 160f

    /** Space around the text on each side. */
    open val padding: Float = 0f

    /** Extra space between the letters, in pixels. */
    open val spacing: Float = 0f

    /** Space below the text, for subclasses to draw into. */
    open val extraHeight: Float = 0f

    protected val basePaint: Paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }

    val textPaint: TextPaint by lazy {
        TextPaint(basePaint).apply {
            typeface = drawableFont.typeface
            textSize = fontSize
            letterSpacing = spacing / fontSize
            setColor(fillColor)
        }
    }

    private val shadowPaint: TextPaint by lazy {
        TextPaint(textPaint).apply {
            setColor(shadowFillColor)
        }
    }

    private val outlinePaint: TextPaint by lazy {
        TextPaint(textPaint).apply {
            setColor(outlineFillColor)
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeWidth = fontSize * OUTLINE_WIDTH
        }
    }

    val text: String by lazy { generateText() }

    private val bounds: MultiRect by lazy { drawableFont.measure(text, fontSize) }

    private val outlineWidth: Float
        get() = if (outlineFillColor ushr 24 != 0) fontSize * OUTLINE_WIDTH else 0f

    private val shadowOffset: Float
        get() = if (shadowFillColor ushr 24 != 0) fontSize * SHADOW_OFFSET else 0f

    open fun generateText(): String = ""

    override fun calculateSize(): ImageSize {
        val border = padding + outlineWidth
        return ImageSize(
            ceil(bounds.width() + textPaint.letterSpacing * fontSize * text.length + 2 * border + shadowOffset).toInt(),
            ceil(bounds.height() + 2 * border + shadowOffset + extraHeight).toInt()
        )
    }

    private val textX: Float
        get() = padding + outlineWidth - bounds.left

    private val textY: Float
        get() = padding + outlineWidth - bounds.top

    /**
     * Draws the shadow and the outline behind the text.
     */
    open fun drawBackground(canvas: Canvas) {
        if (shadowOffset > 0f) {
            canvas.drawText(text, textX + shadowOffset, textY + shadowOffset, shadowPaint)
        }
        if (outlineWidth > 0f) {
            canvas.drawText(text, textX, textY, outlinePaint)
        }
    }

    override fun draw(canvas: Canvas) {
        drawBackground(canvas)
        canvas.drawText(text, textX, textY, textPaint)
    }

    private companion object {
        /** Outline stroke width, relative to the text size. */
        const val OUTLINE_WIDTH = 0.08f

        /** Shadow offset to the right and down, relative to the text size. */
        const val SHADOW_OFFSET = 0.05f
    }
}
