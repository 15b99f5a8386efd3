package ly.img.android.pesdk.utils

/**
 * Clamping of numbers to a range. A range given upside down (min above max, as when a video length
 * is still unknown) is mended by swapping its ends.
 */
object NumberUtils {
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = value.coerceIn(minOf(min, max), maxOf(min, max))

    @JvmStatic
    fun clamp(value: Long, min: Long, max: Long): Long = value.coerceIn(minOf(min, max), maxOf(min, max))

    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = value.coerceIn(minOf(min, max), maxOf(min, max))

    @JvmStatic
    fun clamp(value: Double, min: Double, max: Double): Double = value.coerceIn(minOf(min, max), maxOf(min, max))
}
