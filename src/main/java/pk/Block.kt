package pk

import android.graphics.Canvas
import geometry.MultiRect

/**
 * One piece of a text design layout, stacked with the others from top to bottom. [layout]
 * computes its [frame] at the origin; the layout then moves the frame to its place.
 */
abstract class Block(val width: Float) {

    /** The area of the block. */
    val frame: MultiRect = MultiRect.permanent(0f, 0f, width, 0f)

    /** The colour the block is drawn in. */
    open var color: Int = 0

    /** Computes the size of the block. */
    abstract fun layout()

    /** Draws the block into its frame. */
    open fun draw(canvas: Canvas) {
        drawBackground(canvas)
        drawText(canvas)
        drawForeground(canvas)
    }

    open fun drawBackground(canvas: Canvas) {}

    open fun drawText(canvas: Canvas) {}

    open fun drawForeground(canvas: Canvas) {}
}
