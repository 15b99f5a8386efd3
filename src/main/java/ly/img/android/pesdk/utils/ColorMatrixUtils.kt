package ly.img.android.pesdk.utils

import android.graphics.ColorMatrix
import kotlin.math.pow

/**
 * Colour matrices of the colour adjustments. The values are neutral at 0 and meant for -1..1;
 * translations are in colour units of 0..255, as [ColorMatrix] expects.
 */
object ColorMatrixUtils {

    /**
     * Multiplies red, green and blue by 2 to the power of [exposure] (in stops).
     */
    @JvmStatic
    fun exposureMatrix(exposure: Float): ColorMatrix {
        val factor = 2f.pow(exposure)
        return ColorMatrix().apply { setScale(factor, factor, factor, 1f) }
    }

    /**
     * Moves the colours away from (above 0) or towards (below 0, -1 is grey) their luminance.
     */
    @JvmStatic
    fun saturationMatrix(saturation: Float): ColorMatrix {
        return ColorMatrix().apply { setSaturation(1f + saturation) }
    }

    /**
     * Stretches (above 0) or flattens (below 0) the colours around the middle grey.
     */
    @JvmStatic
    fun contrastMatrix(contrast: Float): ColorMatrix {
        val factor = 1f + contrast
        val translate = (1f - factor) * 127.5f
        return ColorMatrix(
            floatArrayOf(
                factor, 0f, 0f, 0f, translate,
                0f, factor, 0f, 0f, translate,
                0f, 0f, factor, 0f, translate,
                0f, 0f, 0f, 1f, 0f
            )
        )
    }

    /**
     * Adds [brightness] times full intensity to red, green and blue.
     */
    @JvmStatic
    fun brightnessMatrix(brightness: Float): ColorMatrix {
        val translate = brightness * 255f
        return ColorMatrix(
            floatArrayOf(
                1f, 0f, 0f, 0f, translate,
                0f, 1f, 0f, 0f, translate,
                0f, 0f, 1f, 0f, translate,
                0f, 0f, 0f, 1f, 0f
            )
        )
    }

    /**
     * Multiplies alpha by [opacity] (0 transparent, 1 unchanged).
     */
    @JvmStatic
    fun generateOpacityMatrix(opacity: Float): ColorMatrix {
        return ColorMatrix().apply { setScale(1f, 1f, 1f, opacity) }
    }
}
