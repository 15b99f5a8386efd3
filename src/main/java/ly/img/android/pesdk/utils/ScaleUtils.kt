package ly.img.android.pesdk.utils

import kotlin.math.hypot

/**
 * Helpers for scale gestures.
 */
object ScaleUtils {
    /**
     * @return how much farther the primary pointer is from the pivot now than at the start of the
     * gesture, in screen pixels (negative when it came closer)
     */
    @JvmStatic
    fun getScaleDiff(diff: PooledTouchEvent.TransformDiff, pivotX: Float, pivotY: Float): Float {
        val start = hypot(diff.startX - pivotX, diff.startY - pivotY)
        val current = hypot(diff.currentX - pivotX, diff.currentY - pivotY)
        return current - start
    }
}
