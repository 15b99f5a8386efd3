/*
 * Maps tint modes to and from strings, and forValue throws IOException for unknown input.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class TintMode {
    NONE,

    SOLID,

    COLORIZED,

    ADJUSTMENTS;

    /**
     * ADJUSTMENTS has no string here and returns null, so callers must expect a null result, even
     * though forValue accepts "adjustments".
     */
    fun toValue(): String? {
        return when (this) {
            COLORIZED -> "colorized"
            NONE -> "none"
            SOLID -> "solid"
            ADJUSTMENTS -> null
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): TintMode {
            return when(value) {
                "colorized" -> COLORIZED
                "none" -> NONE
                "solid" -> SOLID
                "adjustments" -> ADJUSTMENTS
                else -> throw IOException("Cannot deserialize TintMode")
            }
        }
    }
}
