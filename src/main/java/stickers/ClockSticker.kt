/*
 * Draws an analogue clock on a 1024 x 1024 canvas: a filled and outlined circle, plus hour and
 * minute hands that show the time at which the sticker was constructed. Each hand tip starts
 * straight above the centre and is rotated about the centre. Both tips are then joined through the
 * centre into one stroked path.
 */
package stickers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import core.Sticker
import geometry.Matrix2
import model.ImageSize
import java.util.Calendar

open class ClockSticker(
    context: Context,
    handColor: Int,
    fillColor: Int,
    outlineColor: Int,
    ) : Sticker(context) {
    private val outlinePaint: Paint = Paint().apply {
        isAntiAlias = true
        color = outlineColor
        style = Paint.Style.STROKE
        strokeWidth = OUTLINE_WIDTH
    }

    private val fillPaint: Paint = Paint().apply {
        isAntiAlias = true
        color = fillColor
        style = Paint.Style.FILL
    }

    private val handPaint: Paint = Paint().apply {
        isAntiAlias = true
        color = handColor
        style = Paint.Style.STROKE
        strokeWidth = LINE_WIDTH
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.BEVEL
    }

    /**
     * Read once at construction, so the drawn time never advances; HOUR gives 0 to 11, so noon and
     * midnight both point straight up.
     */
    private val calendar: Calendar = Calendar.getInstance()
    private val hour = calendar.get(Calendar.HOUR)
    private val minute = calendar.get(Calendar.MINUTE)

    override fun calculateSize(): ImageSize {
        return ImageSize(1024, 1024)
    }

    override fun draw(canvas: Canvas) {
        val hourPoint = floatArrayOf(CENTER_X, CENTER_Y - HOUR_LINE_LENGTH)
        val minutePoint = floatArrayOf(CENTER_X, CENTER_Y - MINUTE_LINE_LENGTH)

        Matrix2.obtain().apply {
            // The hour hand moves only in whole hours: at 3:30 it is rotated 90 degrees while the
            // minute hand is rotated 180.
            setRotate(360f * hour / 12f, CENTER_X, CENTER_Y)
            mapPoints(hourPoint)
            recycle()
        }

        Matrix2.obtain().apply {
            setRotate(360f * minute / 60f, CENTER_X, CENTER_Y)
            mapPoints(minutePoint)
            recycle()
        }

        val path = Path()
        path.moveTo(hourPoint[0], hourPoint[1])
        path.lineTo(CENTER_X, CENTER_Y)
        path.lineTo(minutePoint[0], minutePoint[1])

        canvas.drawCircle(CENTER_X, CENTER_Y, RADIUS, fillPaint)
        // Drawn after the fill so the stroke lies on top. With radius 492 and a stroke width of
        // 40, the stroke's outer edge reaches 512, exactly the canvas edge.
        canvas.drawCircle(CENTER_X, CENTER_Y, RADIUS, outlinePaint)
        canvas.drawPath(path, handPaint)
    }

    private companion object {
        const val CENTER_X = 512.0F
        const val CENTER_Y = 512.0F
        const val RADIUS = 492.0F
        const val HOUR_LINE_LENGTH = 265.0F
        const val MINUTE_LINE_LENGTH = 355.0F
        const val LINE_WIDTH = 60.0F
        const val OUTLINE_WIDTH = 40.0F
    }
}
