/*
 * Draws the four sides of a frame in a fixed order. draw turns the region and scale into one
 * thickness, cuts the region into four side rectangles according to the layout and passes each to
 * drawSide. drawSide places the optional start and end images at the two ends of the side, then
 * hands the space left between them to fillSide. lengthOf is the one place where image aspect
 * becomes a length along the side, and every step uses it.
 */
package ui.frame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import frameconfig.FrameDefinition
import frameconfig.FrameFillMode
import frameconfig.FrameLayout
import frameconfig.FramePart
import kotlin.math.min

/**
 * Draws a part-based frame inside the draw region: each side is as thick as the scale times the
 * shorter side of the region. The layout decides which sides own the corners. On a side, the start
 * and end images keep their aspect at the two ends and the middle image fills the rest, stretched
 * or repeated.
 */
internal class AssetFrameRenderer(private val definition: FrameDefinition) {

    fun draw(canvas: Canvas, drawRegion: Rect, chunkRect: RectF, scale: Float, paint: Paint) {
        // The thickness follows the shorter side of the region. For example, a 400 x 300 region
        // with scale 0.05 gets 0.05 * 300 = 15 px per side. A scale of zero or an empty region
        // gives zero, and nothing is drawn.
        val thickness = scale * min(drawRegion.width(), drawRegion.height())
        if (thickness <= 0f) return
        val left = drawRegion.left.toFloat()
        val top = drawRegion.top.toFloat()
        val right = drawRegion.right.toFloat()
        val bottom = drawRegion.bottom.toFloat()

        when (definition.layout) {
            // Top and bottom span the full width and own the corners. Left and right are shortened
            // by the thickness at both ends so no pixel is drawn twice. In the 400 x 300 example
            // the left side runs from top + 15 to bottom - 15, which is 270 px.
            FrameLayout.HorizontalInside -> {
                drawSide(canvas, definition.top, RectF(left, top, right, top + thickness), true, paint)
                drawSide(canvas, definition.bottom, RectF(left, bottom - thickness, right, bottom), true, paint)
                drawSide(canvas, definition.left, RectF(left, top + thickness, left + thickness, bottom - thickness), false, paint)
                drawSide(canvas, definition.right, RectF(right - thickness, top + thickness, right, bottom - thickness), false, paint)
            }
            // This is the reverse of the horizontal layout: left and right span the full height,
            // and top and bottom are shortened by the thickness at both ends.
            FrameLayout.VerticalInside -> {
                drawSide(canvas, definition.left, RectF(left, top, left + thickness, bottom), false, paint)
                drawSide(canvas, definition.right, RectF(right - thickness, top, right, bottom), false, paint)
                drawSide(canvas, definition.top, RectF(left + thickness, top, right - thickness, top + thickness), true, paint)
                drawSide(canvas, definition.bottom, RectF(left + thickness, bottom - thickness, right - thickness, bottom), true, paint)
            }
        }
    }

    /**
     * Draws one side into [side]. A horizontal side scales its images to the side's height, a
     * vertical one to its width.
     */
    private fun drawSide(canvas: Canvas, part: FramePart, side: RectF, horizontal: Boolean, paint: Paint) {
        // A side can be empty or inverted when the thickness is more than half the shorter side.
        // The end - start of the shortened sides is then negative, so the side is skipped.
        if (side.width() <= 0f || side.height() <= 0f) return
        val start = part.startImage?.bitmap
        val middle = part.middleImage.bitmap
        val end = part.endImage?.bitmap

        // A missing start or end image takes no length. For example, a 30 x 60 start image on a
        // horizontal side 15 px high takes 30 * 15 / 60 = 7.5 px.
        val startLength = start?.let { lengthOf(it, side, horizontal) } ?: 0f
        val endLength = end?.let { lengthOf(it, side, horizontal) } ?: 0f

        if (horizontal) {
            start?.let { canvas.drawBitmap(it, null, RectF(side.left, side.top, side.left + startLength, side.bottom), paint) }
            end?.let { canvas.drawBitmap(it, null, RectF(side.right - endLength, side.top, side.right, side.bottom), paint) }
            // If the start and end images together are longer than the side, this rectangle has no
            // width, and fillSide draws nothing.
            val fill = RectF(side.left + startLength, side.top, side.right - endLength, side.bottom)
            if (middle != null) fillSide(canvas, middle, fill, part.fillMode, true, paint)
        } else {
            start?.let { canvas.drawBitmap(it, null, RectF(side.left, side.top, side.right, side.top + startLength), paint) }
            end?.let { canvas.drawBitmap(it, null, RectF(side.left, side.bottom - endLength, side.right, side.bottom), paint) }
            val fill = RectF(side.left, side.top + startLength, side.right, side.bottom - endLength)
            if (middle != null) fillSide(canvas, middle, fill, part.fillMode, false, paint)
        }
    }

    /**
     * The length an image takes along the side when it is scaled to the side's thickness.
     */
    private fun lengthOf(bitmap: Bitmap, side: RectF, horizontal: Boolean): Float =
        if (horizontal) {
            // The image width is scaled by the ratio of the side height to the image height, so
            // the image aspect is kept.
            bitmap.width * side.height() / bitmap.height
        } else {
            bitmap.height * side.width() / bitmap.width
        }

    private fun fillSide(canvas: Canvas, bitmap: Bitmap, fill: RectF, mode: FrameFillMode, horizontal: Boolean, paint: Paint) {
        if (fill.width() <= 0f || fill.height() <= 0f) return
        when (mode) {
            FrameFillMode.Stretch -> canvas.drawBitmap(bitmap, null, fill, paint)
            FrameFillMode.Repeat -> {
                val tileLength = lengthOf(bitmap, fill, horizontal)
                // A zero tile length would never advance the position below, so the loop would not
                // end.
                if (tileLength <= 0f) return
                canvas.save()
                // The clip cuts off the last tile at the limit. For example, with a 100 px fill
                // and 30 px tiles, tiles start at 0, 30, 60 and 90, and the last one is clipped
                // from 120 to 100.
                canvas.clipRect(fill)
                var position = if (horizontal) fill.left else fill.top
                val limit = if (horizontal) fill.right else fill.bottom
                while (position < limit) {
                    val tile = if (horizontal) {
                        RectF(position, fill.top, position + tileLength, fill.bottom)
                    } else {
                        RectF(fill.left, position, fill.right, position + tileLength)
                    }
                    canvas.drawBitmap(bitmap, null, tile, paint)
                    position += tileLength
                }
                canvas.restore()
            }
        }
    }
}
