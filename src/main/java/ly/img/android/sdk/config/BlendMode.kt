/*
 * Lists the blend modes a configuration can name, maps each to the renderer's blending.BlendMode,
 * and converts it to and from its lowercase string. native, toValue and forValue each cover all
 * nine constants. A new constant must also be added to forValue by hand, because there the else
 * branch would throw for its name.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class BlendMode {

    COLORBURN, DARKEN, HARDLIGHT, LIGHTEN, MULTIPLY, NORMAL, OVERLAY, SCREEN, SOFTLIGHT;

    /**
     * Computed once per constant on first access. Config names join words with no separator, while
     * native names use underscores, e.g. COLORBURN maps to COLOR_BURN.
     */
    val native: blending.BlendMode by lazy {
        when (this) {
            COLORBURN -> blending.BlendMode.COLOR_BURN
            DARKEN -> blending.BlendMode.DARKEN
            HARDLIGHT -> blending.BlendMode.HARD_LIGHT
            LIGHTEN -> blending.BlendMode.LIGHTEN
            MULTIPLY -> blending.BlendMode.MULTIPLY
            NORMAL -> blending.BlendMode.NORMAL
            OVERLAY -> blending.BlendMode.OVERLAY
            SCREEN -> blending.BlendMode.SCREEN
            SOFTLIGHT -> blending.BlendMode.SOFT_LIGHT
        }
    }

    fun toValue(): String {
        return when (this) {
            COLORBURN -> "colorburn"
            DARKEN -> "darken"
            HARDLIGHT -> "hardlight"
            LIGHTEN -> "lighten"
            MULTIPLY -> "multiply"
            NORMAL -> "normal"
            OVERLAY -> "overlay"
            SCREEN -> "screen"
            SOFTLIGHT -> "softlight"
        }
    }

    companion object {
        /**
         * Matching is exact and case-sensitive: "colorBurn" or "color_burn" throw IOException, and
         * only "colorburn" gives COLORBURN.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): BlendMode {
            return when (value) {
                "colorburn" -> COLORBURN
                "darken" -> DARKEN
                "hardlight" -> HARDLIGHT
                "lighten" -> LIGHTEN
                "multiply" -> MULTIPLY
                "normal" -> NORMAL
                "overlay" -> OVERLAY
                "screen" -> SCREEN
                "softlight" -> SOFTLIGHT
                else -> throw IOException("Cannot deserialize BlendMode")
            }
        }
    }
}
