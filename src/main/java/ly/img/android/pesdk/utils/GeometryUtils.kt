package ly.img.android.pesdk.utils

import kotlin.math.sqrt

/**
 * Plane geometry helpers.
 */
object GeometryUtils {
    /**
     * @return the distance between the points (x1, y1) and (x2, y2)
     */
    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x2 - x1
        val dy = y2 - y1
        return sqrt(dx * dx + dy * dy)
    }
}
