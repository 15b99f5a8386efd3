package sk

import android.graphics.Canvas
import android.graphics.Paint
import pk.Block

/**
 * A block of lines that divides a design: one line across the width, or a long line with a short
 * one under it.
 */
class DividerBlock(width: Float, private val height: Float, private val style: DividerStyle = DividerStyle.longLine) : Block(width) {

    enum class DividerStyle {
        longLine,
        longAndShortLine
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun layout() {
        frame.set(0f, 0f, width, height)
    }

    override fun drawForeground(canvas: Canvas) {
        paint.color = color
        val lineHeight = when (style) {
            DividerStyle.longLine -> frame.height() * LINE_HEIGHT
            DividerStyle.longAndShortLine -> frame.height() * LINE_HEIGHT / 2f
        }
        when (style) {
            DividerStyle.longLine -> {
                val top = frame.centerY() - lineHeight / 2f
                canvas.drawRect(frame.left, top, frame.right, top + lineHeight, paint)
            }
            DividerStyle.longAndShortLine -> {
                val longTop = frame.centerY() - lineHeight * 1.5f
                canvas.drawRect(frame.left, longTop, frame.right, longTop + lineHeight, paint)
                val shortTop = frame.centerY() + lineHeight / 2f
                val inset = frame.width() * SHORT_INSET
                canvas.drawRect(frame.left + inset, shortTop, frame.right - inset, shortTop + lineHeight, paint)
            }
        }
    }

    companion object {
        /** The share of the block height a single line takes. */
        private const val LINE_HEIGHT = 0.25f

        /** The share of the width the short line leaves free on each side. */
        private const val SHORT_INSET = 0.3f
    }
}
