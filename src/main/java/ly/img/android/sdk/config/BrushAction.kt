/*
 * Lists the brush tool actions and maps each one to and from its lowercase string form.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class BrushAction {
    COLOR,
    HARDNESS,
    SIZE;

    fun toValue(): String {
        return when (this) {
            COLOR -> "color"
            HARDNESS -> "hardness"
            SIZE -> "size"
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): BrushAction {
            // Matching is exact and case-sensitive, so "Color" or "" throws an IOException.
            return when {
                value == "color" -> COLOR
                value == "hardness" -> HARDNESS
                value == "size" -> SIZE
                else -> throw IOException("Cannot deserialize BrushAction")
            }
        }
    }
}
