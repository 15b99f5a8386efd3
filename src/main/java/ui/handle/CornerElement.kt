/*
 * Draws and hit-tests one L-shaped corner handle of a frame. The path is built once in init, and
 * rotation() turns it per corner, so the four instances differ only in their Corner value. Sizes
 * come from dp constants times density and cannot be set. Touch tests measure distance from the
 * element's origin.
 */
package ui.handle

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat

import geometry.Matrix2
import ly.img.android.pesdk.utils.GeometryUtils
import ly.img.android.pesdk.utils.ScaleContext

import app.R
import app.ResourcesHolder

/**
 * 单个角的边元素，绘制 L 形角线。
 */
class CornerElement(private val type: Corner) : SpriteHit() {
    private val path: Path = Path()

    init {
        isSizeFixed = true
        val paint: Paint = paint()
        paint.setColor(EDGE_COLOR)
        paint.setStyle(Paint.Style.STROKE)
        paint.setStrokeWidth(CornerFrame.getEdgeWidth() * density)
        // The path goes from the end of the down arm to the corner point, then to the end of the
        // right arm. At density 3 each arm is 14 dp, or 42 px, and the stroke is CornerFrame's 2
        // dp, or 6 px.
        path.moveTo(0f, thickness())
        path.lineTo(0f, 0f)
        path.lineTo(length(), 0f)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint())
    }

    protected override fun length(): Float {
        return EDGE_LENGTH * density
    }

    protected override fun thickness(): Float {
        return EDGE_THICKNESS * density
    }

    override fun setWidth(width: Float) {
        throw RuntimeException("Set width is not supported, change EdgeUIElement.EDGE_WIDTH_IN_DP instead.")
    }

    override fun setHeight(height: Float) {
        throw RuntimeException("Set height is not supported, change EdgeUIElement.EDGE_HEIGHT_IN_DP instead.")
    }

    override fun rotation(): Float {
        // Adds a multiple of a quarter turn to the sprite's own rotation. For example,
        // BOTTOM_RIGHT adds 180, which turns the same L into the opposite corner.
        val angle: Float = super.rotation() + when (type) {
            Corner.TOP_LEFT -> 0f
            Corner.TOP_RIGHT -> 90f
            Corner.BOTTOM_LEFT -> 270f
            Corner.BOTTOM_RIGHT -> 180f
        }
        return angle
    }

    @ColorInt
    protected override fun fillColor(): Int {
        return paint().getColor()
    }

    override fun touchDistance(vectorPos: ScaleContext): Float {
        val hitpoint = ScaleContext.obtain()
        val scaling = Matrix2.obtain()
        scaling.setScale(scale(), scale())
        hitpoint.setTransformation(scaling, 1, 1)
        // The pooled matrix is returned right after it is applied; hitpoint is read before its own
        // recycle.
        scaling.recycle()
        hitpoint.setSource(vectorPos.destinationX.toDouble(), vectorPos.destinationY.toDouble(), 0.0, 0.0, 0f)
        val distance: Float = GeometryUtils.distance(0f, 0f, hitpoint.destinationX, hitpoint.destinationY)
        hitpoint.recycle()
        return distance
    }

    enum class Corner {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    companion object {
        @JvmField
        var EDGE_LENGTH: Float = 14f

        @JvmField
        var EDGE_THICKNESS: Float = 14f

        /**
         * Resolved once when the companion loads, so ResourcesHolder must already supply resources
         * and a context by then.
         */
        @JvmField
        @ColorInt
        var EDGE_COLOR: Int = ResourcesCompat.getColor(
            ResourcesHolder.resources(),
            R.color.corner,
            ResourcesHolder.context().getTheme()
        )
    }
}
