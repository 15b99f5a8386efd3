package math

/**
 * Small bounds helpers: [atLeast] is the greater, [atMost] the smaller of two values.
 */
object MathUtils {
  @JvmStatic fun atLeast(value: Int, min: Int): Int = if (value < min) min else value
  @JvmStatic fun atLeast(value: Long, min: Long): Long = if (value < min) min else value
  @JvmStatic fun atLeast(value: Float, min: Float): Float = if (value < min) min else value
  @JvmStatic fun atLeast(value: Double, min: Double): Double = if (value < min) min else value

  @JvmStatic fun atMost(value: Int, max: Int): Int = if (value > max) max else value
  @JvmStatic fun atMost(value: Long, max: Long): Long = if (value > max) max else value
  @JvmStatic fun atMost(value: Float, max: Float): Float = if (value > max) max else value
  @JvmStatic fun atMost(value: Double, max: Double): Double = if (value > max) max else value

  /** The greatest power of two not above [value] (0 for values below 1). */
  @JvmStatic fun toPowerOfTwo(value: Int): Int = if (value < 1) 0 else Integer.highestOneBit(value)
}
