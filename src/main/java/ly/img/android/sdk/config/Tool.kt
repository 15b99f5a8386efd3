/*
 * Enumerates the thirteen editor tools and converts each one to and from its lowercase name. Every
 * toValue result is accepted by forValue and maps back to the same constant.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class Tool {
    ADJUSTMENT,

    BRUSH,

    FILTER,

    FOCUS,

    FRAME,

    OVERLAY,

    STICKER,

    TEXT,

    OBVILIX,

    TRANSFORM,

    TRIM,

    COMPOSITION,

    AUDIO;

    /**
     * A new constant needs an entry in both mappings. This when is exhaustive and won't compile
     * without the entry, but forValue would still throw for the new string.
     */
    fun toValue(): String {
        return when (this) {
            ADJUSTMENT -> "adjustment"
            BRUSH -> "brush"
            FILTER -> "filter"
            FOCUS -> "focus"
            FRAME -> "frame"
            OVERLAY -> "overlay"
            STICKER -> "sticker"
            TEXT -> "text"
            OBVILIX -> "obvilix"
            TRANSFORM -> "transform"
            TRIM -> "trim"
            COMPOSITION -> "composition"
            AUDIO -> "audio"
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): Tool {
            // Matching is exact, so "sticker" gives STICKER, while "Sticker" or an unlisted name
            // throws IOException.
            return when(value) {
                "adjustment" -> ADJUSTMENT
                "brush" -> BRUSH
                "filter" -> FILTER
                "focus" -> FOCUS
                "frame" -> FRAME
                "overlay" -> OVERLAY
                "sticker" -> STICKER
                "text" -> TEXT
                "obvilix" -> OBVILIX
                "transform" -> TRANSFORM
                "trim" -> TRIM
                "composition" -> COMPOSITION
                "audio" -> AUDIO
                else -> throw IOException("Cannot deserialize Tool")
            }
        }
    }
}
