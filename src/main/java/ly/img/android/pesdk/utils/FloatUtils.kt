package ly.img.android.pesdk.utils

import kotlin.math.roundToInt

/**
 * Float helpers for callers in Java and Kotlin.
 */
object FloatUtils {
    /** The nearest Int; halves round up. */
    @JvmStatic
    fun roundToInt(value: Float): Int = value.roundToInt()
}
