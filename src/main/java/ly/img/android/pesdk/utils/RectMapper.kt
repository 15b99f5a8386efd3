package ly.img.android.pesdk.utils

import android.graphics.Rect

/**
 * Maps between absolute coordinates inside [rect] and coordinates relative to it: x and y run from
 * 0 to 1 over the width and the height, lengths from 0 to 1 over the longer side. The point methods
 * change the given array and return it.
 */
class RectMapper(rect: Rect) {
    private val left = rect.left.toDouble()
    private val top = rect.top.toDouble()
    private val width = rect.width().toDouble()
    private val height = rect.height().toDouble()
    private val longerSide = maxOf(width, height)

    /**
     * Relative to absolute point.
     */
    fun toAbsolute(point: FloatArray): FloatArray {
        point[0] = toAbsoluteX(point[0].toDouble()).toFloat()
        point[1] = toAbsoluteY(point[1].toDouble()).toFloat()
        return point
    }

    fun toAbsoluteLength(length: Double): Double = length * longerSide

    fun toAbsoluteX(x: Double): Double = left + x * width

    fun toAbsoluteY(y: Double): Double = top + y * height

    /**
     * Absolute to relative point.
     */
    fun mapPoints(point: FloatArray): FloatArray {
        point[0] = toRelativeX(point[0].toDouble()).toFloat()
        point[1] = toRelativeY(point[1].toDouble()).toFloat()
        return point
    }

    fun toRelativeLength(length: Double): Double = length / longerSide

    fun toRelativeX(x: Double): Double = (x - left) / width

    fun toRelativeY(y: Double): Double = (y - top) / height

    override fun equals(other: Any?): Boolean =
        other is RectMapper && other.left == left && other.top == top && other.width == width && other.height == height

    override fun hashCode(): Int = arrayOf(left, top, width, height).contentHashCode()
}
