package handle

import android.graphics.Color
import android.graphics.Matrix
import geometry.Matrix2
import ly.img.android.pesdk.utils.ScaleContext
import ui.handle.CornerElement
import ui.handle.CornerFrame
import ui.handle.SpriteHit

/**
 * The frame a selected text design shows on the screen: four corners, each a handle that scales
 * the space around the text ([cornerType]). The frame takes the colour of the design while it is
 * drawn inverted, in a shade that stays visible on it.
 */
class HandleOverlay(private val color: Int) : CornerFrame() {

    /** The kinds of handles of the overlay. */
    enum class HandleType {
        CORNER;

        /** The type a handle of this kind carries ([SpriteHit.getType]). */
        fun id(): Any = this
    }

    private var overlayEnabled = false

    init {
        for (child in container()) {
            if (child is CornerElement) {
                child.type = cornerType.id()
            }
        }
        setElementColor(color)
    }

    private fun setElementColor(elementColor: Int) {
        for (child in container()) {
            child.color = elementColor
        }
    }

    /**
     * @return the handle at the screen position, or null
     */
    fun findHit(screenPosition: FloatArray): SpriteHit? = getSpriteHit(screenPosition)

    /**
     * A pooled context that maps the box of the overlay to the screen; recycle it after use.
     */
    val scaleContext: ScaleContext
        get() = obtainMoveScaleContext()

    /**
     * Sets the transformation from the image to the screen.
     */
    fun setTransform(matrix: Matrix2?) {
        setTransformation(matrix as Matrix?)
    }

    fun setOverlayEnabled(enabled: Boolean) {
        overlayEnabled = enabled
    }

    /**
     * Shows the handles in a shade that stays visible on the fill colour of an inverted design.
     */
    fun setOverlayColor(overlayColor: Int) {
        if (overlayEnabled) {
            val luminance = (Color.red(overlayColor) * 299 + Color.green(overlayColor) * 587 + Color.blue(overlayColor) * 114) / 1000
            setElementColor(if (luminance > 127) Color.BLACK else Color.WHITE)
        } else {
            setElementColor(color)
        }
    }

    /**
     * Shows the handles in their own colour again.
     */
    fun clearOverlayColor() {
        setElementColor(color)
    }

    companion object {
        /** The kind of the corner handles. */
        @JvmField
        val cornerType = HandleType.CORNER
    }
}
