package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.graphics.Color
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The colour pipette: where it stands on the image, the colour sampled there and the magnified
 * sample (loupe) shown around it. [COLOR] is sent when the sampled colour changes and [POSITION]
 * when the pipette has been moved.
 */
class ColorPipetteState : ImglyState() {

    private var positionX = Float.NaN
    private var positionY = Float.NaN

    @Volatile
    private var pipetteColor = Color.WHITE

    @Volatile
    private var loupeBitmap: Bitmap? = null

    @Volatile
    private var loupeDrawn = true

    fun hasPosition(): Boolean = !positionX.isNaN() && !positionY.isNaN()

    fun getPositionX(): Float = positionX

    fun getPositionY(): Float = positionY

    /**
     * Moves the pipette; [notifyPositionChanged] tells the listeners once the move is done.
     */
    fun setPosition(x: Float, y: Float) {
        positionX = x
        positionY = y
    }

    fun notifyPositionChanged() {
        notifyChange(POSITION)
    }

    /**
     * The pipette is shown once it has a place on the image.
     */
    fun isActive(): Boolean = hasPosition()

    fun getPipetteColor(): Int = pipetteColor

    /**
     * The sampled colour without its transparency, as it is shown around the loupe.
     */
    fun getDisplayColor(): Int = pipetteColor or -0x1000000

    /**
     * Stores the colour and the magnified sample read at the pipette's position.
     */
    fun setSample(color: Int, loupe: Bitmap?) {
        loupeBitmap = loupe
        loupeDrawn = false
        if (color != pipetteColor) {
            pipetteColor = color
            notifyChange(COLOR)
        }
    }

    fun getLoupeBitmap(): Bitmap? = loupeBitmap

    /**
     * The loupe has been drawn: the next sample may replace it.
     */
    fun onLoupeDrawn() {
        loupeDrawn = true
    }

    fun isLoupeDrawn(): Boolean = loupeDrawn

    companion object {
        const val COLOR = "ColorPipetteState.COLOR"
        const val POSITION = "ColorPipetteState.POSITION"
    }
}
