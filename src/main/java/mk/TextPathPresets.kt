package mk

/**
 * The letter settings a design can pick from: plain, condensed and wide.
 */
object TextPathPresets {
    @JvmField
    val plain = TextPathStyle(1f, 0f)

    @JvmField
    val condensed = TextPathStyle(0.85f, 0f)

    @JvmField
    val wide = TextPathStyle(1.1f, 0.1f)

    @JvmStatic
    fun getAll(): List<TextPathStyle> = listOf(plain, condensed, wide)
}
