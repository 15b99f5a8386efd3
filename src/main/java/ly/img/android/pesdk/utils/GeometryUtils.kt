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

    /**
     * @return the angle in degrees that an arc of [arcLength] spans on a circle of [radius]
     */
    @JvmStatic
    fun angleOfArc(radius: Float, arcLength: Float): Float = Math.toDegrees((arcLength / radius).toDouble()).toFloat()

    /**
     * @return [degrees] turned into the range [0, 360)
     */
    @JvmStatic
    fun normalizeAngle(degrees: Float): Float {
        val angle = degrees % 360f
        return if (angle < 0f) angle + 360f else angle
    }

    /**
     * Snaps [value] to the nearest of [points] that lies within [threshold] of it.
     *
     * @param inclusive whether a point exactly [threshold] away still snaps
     * @param snapped if given, its first entry is set to whether the value snapped
     * @return the nearest point in reach, or [value] when none is
     */
    @JvmStatic
    @JvmOverloads
    fun snapToPoints(value: Float, points: FloatArray, threshold: Float, inclusive: Boolean, snapped: BooleanArray? = null): Float {
        var result = value
        var nearestDistance = Float.POSITIVE_INFINITY
        for (point in points) {
            val distance = kotlin.math.abs(point - value)
            val inReach = if (inclusive) distance <= threshold else distance < threshold
            if (inReach && distance < nearestDistance) {
                nearestDistance = distance
                result = point
            }
        }
        if (snapped != null && snapped.isNotEmpty()) {
            snapped[0] = nearestDistance != Float.POSITIVE_INFINITY
        }
        return result
    }
}
