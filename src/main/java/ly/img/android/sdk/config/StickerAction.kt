/*
 * Maps the sticker tool's actions to their configuration strings and back. A value read with
 * forValue and written with toValue comes back unchanged.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class StickerAction {
    BRIGHTNESS,
    COLOR,
    CONTRAST,
    DURATION,
    OPACITY,
    REMOVE_BACKGROUND,
    REPLACE,
    SATURATION,
    STRAIGHTEN;

    /**
     * This is the inverse of forValue. Each string is the lowercase constant name with no
     * separators.
     */
    fun toValue(): String {
        // The when has no else, so a new constant does not compile until it gets a string here;
        // forValue needs its matching branch added by hand.
        return when (this) {
            BRIGHTNESS -> "brightness"
            COLOR -> "color"
            CONTRAST -> "contrast"
            DURATION -> "duration"
            OPACITY -> "opacity"
            REMOVE_BACKGROUND -> "removebackground"
            REPLACE -> "replace"
            SATURATION -> "saturation"
            STRAIGHTEN -> "straighten"
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): StickerAction {
            // Matching is exact and case-sensitive, so "Brightness" or "remove_background" throws
            // IOException.
            return when (value) {
                "brightness" -> BRIGHTNESS
                "color" -> COLOR
                "contrast" -> CONTRAST
                "duration" -> DURATION
                "opacity" -> OPACITY
                "removebackground" -> REMOVE_BACKGROUND
                "replace" -> REPLACE
                "saturation" -> SATURATION
                "straighten" -> STRAIGHTEN
                else -> throw IOException("Cannot deserialize StickerAction")
            }
        }
    }
}
