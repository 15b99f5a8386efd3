/*
 * Lists the adjustment tools a configuration can name and converts each one to and from its
 * lowercase string. toValue and forValue are exact inverses over all twelve constants.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class AdjustmentTool {

    BLACKS, BRIGHTNESS, CLARITY, CONTRAST, EXPOSURE, GAMMA, HIGHLIGHTS, SATURATION, SHADOWS,
    SHARPNESS, TEMPERATURE, WHITES;

    /**
     * Returns the lowercase name of the constant, e.g. SHARPNESS gives "sharpness".
     */
    fun toValue(): String {
        return when (this) {
            BLACKS -> "blacks"
            BRIGHTNESS -> "brightness"
            CLARITY -> "clarity"
            CONTRAST -> "contrast"
            EXPOSURE -> "exposure"
            GAMMA -> "gamma"
            HIGHLIGHTS -> "highlights"
            SATURATION -> "saturation"
            SHADOWS -> "shadows"
            SHARPNESS -> "sharpness"
            TEMPERATURE -> "temperature"
            WHITES -> "whites"
        }
    }

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Gamma" or " gamma" reach the else branch and
         * throw IOException instead of returning null.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): AdjustmentTool {
            return when (value) {
                "blacks" -> BLACKS
                "brightness" -> BRIGHTNESS
                "clarity" -> CLARITY
                "contrast" -> CONTRAST
                "exposure" -> EXPOSURE
                "gamma" -> GAMMA
                "highlights" -> HIGHLIGHTS
                "saturation" -> SATURATION
                "shadows" -> SHADOWS
                "sharpness" -> SHARPNESS
                "temperature" -> TEMPERATURE
                "whites" -> WHITES
                else -> throw IOException("Cannot deserialize AdjustmentTool")
            }
        }
    }
}
