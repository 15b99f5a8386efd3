package ui.handle

import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorInt
import ly.img.android.pesdk.utils.GeometryUtils
import ly.img.android.pesdk.utils.ScaleContext
import kotlin.math.atan2

/**
 * A straight line of a selection frame, drawn centred on the segment from its position along its
 * own x axis; [width] is its length.
 *
 * @param color the colour of the line
 * @param width the stroke width of the line in dp
 */
class EdgeElement(@ColorInt color: Int = defaultColor(), width: Float) : SpriteHit() {

    /**
     * The side of the frame the edge lies on.
     */
    var side: Side = Side.TOP
        private set

    private val strokeWidth: Float = width * density

    init {
        this.color = color
        val paint: Paint = paint()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        anchorPoint[1] = 0.5f
    }

    /**
     * Places the edge on the segment from (x1, y1) to (x2, y2) of the parent's space.
     */
    fun setEndpoints(x1: Float, y1: Float, x2: Float, y2: Float, side: Side) {
        this.side = side
        x = x1
        y = y1
        width = GeometryUtils.distance(x1, y1, x2, y2)
        rotation = Math.toDegrees(atan2((y2 - y1).toDouble(), (x2 - x1).toDouble())).toFloat()
    }

    public override fun length(): Float = width

    override fun thickness(): Float = strokeWidth

    override fun draw(canvas: Canvas) {
        val middle = thickness() / 2f
        canvas.drawLine(0f, middle, length(), middle, paint())
    }

    /**
     * Distance of the touch to the segment.
     */
    override fun touchDistance(vectorPos: ScaleContext): Float {
        val px = vectorPos.destinationX
        val py = vectorPos.destinationY
        val along = px.coerceIn(0f, length())
        return GeometryUtils.distance(along, 0f, px, py) * scale()
    }

    enum class Side {
        TOP, BOTTOM, LEFT, RIGHT
    }
}
