package lk

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Paint
import android.graphics.RectF

/**
 * A ribbon drawn behind a block of words, a little larger than the block: with notched ends
 * ([Shape.NOTCHED]) or as a slanted band ([Shape.SLANTED]).
 */
class Banderole(private val shape: Shape) {

    enum class Shape {
        NOTCHED,
        SLANTED
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Draws the ribbon around the frame in the colour.
     */
    fun draw(canvas: Canvas, frame: RectF, color: Int) {
        paint.color = color
        val marginY = frame.height() * MARGIN
        val marginX = frame.height() * MARGIN * 2f
        val left = frame.left - marginX
        val right = frame.right + marginX
        val top = frame.top - marginY
        val bottom = frame.bottom + marginY
        val end = (bottom - top) / 2f
        val path = Path()
        when (shape) {
            Shape.NOTCHED -> {
                path.moveTo(left - end, top)
                path.lineTo(right + end, top)
                path.lineTo(right, top + end)
                path.lineTo(right + end, bottom)
                path.lineTo(left - end, bottom)
                path.lineTo(left, top + end)
                path.close()
            }
            Shape.SLANTED -> {
                path.moveTo(left, top)
                path.lineTo(right + end, top)
                path.lineTo(right, bottom)
                path.lineTo(left - end, bottom)
                path.close()
            }
        }
        canvas.drawPath(path, paint)
    }

    companion object {
        /** The margin around the block, relative to its height. */
        private const val MARGIN = 0.1f

        @JvmField
        val firstDefaultBanderole = Banderole(Shape.NOTCHED)

        @JvmField
        val secondDefaultBanderole = Banderole(Shape.SLANTED)

        /** The banderoles a design can be restored with from a parcel. */
        @JvmField
        val all = listOf(firstDefaultBanderole, secondDefaultBanderole)
    }
}
