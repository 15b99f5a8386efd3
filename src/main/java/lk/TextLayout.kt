package lk

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import geometry.MultiRect
import pk.Block
import pk.WordBlock

/**
 * The blocks of a laid-out text design, stacked from top to bottom with [spacing] between them
 * and [padding] around them (both in pixels). With banderoles, each block of words sits on a
 * ribbon, taken in turn from the list, and the words are cut out of it.
 */
class TextLayout(
    val blocks: List<Block>,
    val width: Float,
    spacing: Float,
    padding: MultiRect,
    private val banderoles: List<Banderole> = emptyList()
) {

    /** The height of the whole layout. */
    val height: Float

    init {
        var y = padding.top
        blocks.forEachIndexed { index, block ->
            if (index > 0) {
                y += spacing
            }
            block.frame.offsetTo(padding.left, y)
            y += block.frame.height()
        }
        height = y + padding.bottom
    }

    /** Width by height. */
    val aspectRatio: Float
        get() = if (height > 0f) width / height else 1f

    /**
     * Draws the layout at its size in the colour.
     */
    fun draw(canvas: Canvas, color: Int) {
        var wordIndex = 0
        for (block in blocks) {
            block.color = color
            if (banderoles.isNotEmpty() && block is WordBlock) {
                banderoles[wordIndex % banderoles.size].draw(canvas, block.frame, color)
                wordIndex++
                val layer = canvas.saveLayer(null, cutPaint)
                block.draw(canvas)
                canvas.restoreToCount(layer)
            } else {
                block.draw(canvas)
            }
        }
    }

    companion object {
        private val cutPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) }
    }
}
