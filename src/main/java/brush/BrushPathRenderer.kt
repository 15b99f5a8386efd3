/*
 * Draws a brush stroke by stamping a soft brush image at even spacing along a smooth curve through
 * the points of a BrushChunk, either onto an Android Canvas or as GL points. setChunk binds the
 * chunk and its RectMapper and creates the BrushStamp. rebuildPath then grows an
 * absolute-coordinate Path by one cubic segment per new point and hands it to PathMeasure, which
 * both drawing methods sample. Each drawing method takes a start distance and returns where the
 * next stamp would fall, so callers can resume a stroke as points arrive. GL drawing also needs
 * setupForGl to have been called.
 */
package brush

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import brushmodel.BrushChunk
import glprogram.GlChunkRenderer
import ly.img.android.opengl.canvas.GlPointCanvas
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.pesdk.utils.PointList
import ly.img.android.pesdk.utils.RectMapper
import textures.ChunkTexture

/**
 * rebuildPath, collectGlPath and drawToCanvas are synchronized, so growing the path and sampling
 * it on one instance do not interleave.
 */
internal class BrushPathRenderer() {
    private var path: Path = Path()
    private var pathMeasure: PathMeasure = PathMeasure()
    private val vertices: PointList
    private val pointScratch0: FloatArray
    private val pointScratch1: FloatArray
    private val pointScratch2: FloatArray
    private val pointScratch3: FloatArray
    private var chunk: BrushChunk? = null
    /**
     * Index of the next chunk point to append; 0 means the path is empty and the first point still
     * needs a moveTo.
     */
    private var pointIndex: Int = 0
    private var relativeContext: RectMapper? = null
    private var glPathCanvas: GlPointCanvas? = null
    private var glChunkRenderer: GlChunkRenderer? = null
    private var stamp: BrushStamp? = null
    /**
     * Receives positions from getPosTan; samplePosition returns this same array, so each sample is
     * overwritten by the next.
     */
    private var tangentPos: FloatArray
    private val tangentTan: FloatArray

    init {
        this.vertices = PointList()
        this.pointScratch0 = FloatArray(2)
        this.pointScratch1 = FloatArray(2)
        this.pointScratch2 = FloatArray(2)
        this.pointScratch3 = FloatArray(2)
        this.tangentPos = FloatArray(2)
        this.tangentTan = FloatArray(2)
    }

    constructor(
        chunk: BrushChunk,
        relativeContext: RectMapper
    ) : this() {
        setChunk(chunk, relativeContext)
    }

    private fun samplePosition(distance: Float): FloatArray {
        this.pathMeasure.getPosTan(distance, this.tangentPos, this.tangentTan)
        return this.tangentPos
    }

    /**
     * Length of whatever path pathMeasure currently holds; the drawing methods clear it when they
     * finish, so it is only meaningful right after rebuildPath.
     */
    private val length: Float
        get() = this.pathMeasure.length

    /**
     * Appends smooth cubic segments for all chunk points not yet added to the path.
     */
    @Synchronized
    private fun rebuildPath() {
        val context = this.relativeContext
        if (context == null) {
            throw RuntimeException("call setChunk(...) before use")
        }
        val currentChunk = this.chunk
        if (currentChunk == null) {
            throw RuntimeException("call setChunk(...) before use")
        }
        // Resumes at the first point not yet in the path, so repeated calls only append segments
        // for new points; segments already built are never recomputed.
        var startIndex = this.pointIndex
        val count = currentChunk.points.count() - 1

        if (startIndex == 0) {
            val pointScratch0 = this.pointScratch0
            val relativePoint = context.toAbsolute(currentChunk.points.getPoint(startIndex, pointScratch0))
            this.path.moveTo(relativePoint[0], relativePoint[1])
            startIndex++
            this.pointIndex = 1
        }

        while (startIndex <= count) {
            // Each neighbour is read through its own scratch array so cur, prev, next and prev2
            // can all be held in one iteration.
            val pointScratch2 = this.pointScratch2
            val cur = context.toAbsolute(currentChunk.points.getPoint(startIndex, pointScratch2))
            val pointScratch1 = this.pointScratch1
            val prev = context.toAbsolute(currentChunk.points.getPoint(startIndex - 1, pointScratch1))
            val next = if (startIndex < count) context.toAbsolute(currentChunk.points.getPoint(startIndex + 1, this.pointScratch3)) else null
            // For the second point prev2 equals prev, so the first control point is offset from
            // prev along cur minus prev.
            val prev2 = if (startIndex >= 2) context.toAbsolute(currentChunk.points.getPoint(startIndex - 2, this.pointScratch0)) else prev

            // Tangent at the current point, from the neighbours when available
            val tangentX: Float
            val tangentY: Float
            if (next == null) {
                val deltaX = cur[0] - prev[0]
                val divisor = 3.0f
                tangentX = deltaX / divisor
                tangentY = (cur[1] - prev[1]) / divisor
            } else {
                val deltaX = next[0] - prev[0]
                val divisor = 3.0f
                val scaledY = (next[1] - prev[1]) / divisor
                val scaledX = deltaX / divisor
                tangentY = scaledY
                tangentX = scaledX
            }

            // Example: for points (0,0), (3,0), (6,3), the segment to the last point has prev2
            // (0,0), prev (3,0) and no next, giving control points (5,1) and (5,2) and ending at
            // (6,3).
            this.path.cubicTo(
                prev[0] + ((cur[0] - prev2[0]) / 3.0f),
                prev[1] + ((cur[1] - prev2[1]) / 3.0f),
                cur[0] - tangentX,
                cur[1] - tangentY,
                cur[0],
                cur[1]
            )
            startIndex++
            this.pointIndex = startIndex
        }

        // Refreshing the measure after appending makes length and samples include the new
        // segments.
        this.pathMeasure.setPath(this.path, false)
    }

    /**
     * Collects stamp positions from [distance] on and draws them with GL.
     * [limit] holds the remaining stamp budget and is set to -1 when the path was not finished.
     */
    @Synchronized
    fun collectGlPath(matrix: Matrix, distance: Float, limit: IntArray): Float {
        rebuildPath()
        val context = this.relativeContext
        if (context == null) {
            throw RuntimeException("call setChunk(...) before use")
        }
        val brushStamp = this.stamp
        if (brushStamp == null) {
            throw RuntimeException("call setChunk(...) before use")
        }
        val currentChunk = this.chunk
        if (currentChunk == null) {
            throw RuntimeException("call setChunk(...) before use")
        }
        brushStamp.setupForGl()
        val pathLength = length
        // Stamp spacing: brush.minSize in relative units, raised to at least one pixel, then
        // converted to an absolute length.
        val spacing = context.toAbsoluteLength(currentChunk.brush.minSize.coerceAtLeast(context.toRelativeLength(1.0)))
        this.vertices.clear()
        var position = distance
        // The else branch runs only for a closed chunk that has at least one point and whose path
        // length and start distance are both below one spacing.
        if (!currentChunk.isClosed() || pathLength >= spacing || position >= spacing || currentChunk.points.size() <= 0) {
            while (true) {
                if (position >= pathLength) {
                    break
                }
                // The budget is decremented before it is checked, so a budget of 0 leaves -1 in
                // limit[0] and stops sampling.
                val remaining = limit[0]
                limit[0] = remaining - 1
                if (remaining <= 0) {
                    break
                }
                val sample = samplePosition(position)
                this.tangentPos = sample
                this.vertices.add(context.mapPoints(sample))
                position += spacing.toFloat()
            }
        } else {
            // A closed chunk shorter than one spacing is drawn as a single dot
            val firstPoint = currentChunk.points.getPoint(0)
            // The first chunk point is added ten times, and position advances one spacing so the
            // next call starts past it.
            this.tangentPos = firstPoint
            repeat(10) {
                this.vertices.add(firstPoint)
            }
            position += spacing.toFloat()
        }
        // Ending short of the path length means the budget ran out, which the caller sees as -1.
        if (position < pathLength) {
            limit[0] = -1
        }
        // Without a GlPointCanvas from setupForGl nothing is drawn, but the returned position
        // still advances.
        this.vertices.transform(matrix)
        if (this.vertices.size() > 0) {
            val pathCanvas = this.glPathCanvas
            if (pathCanvas != null) {
                pathCanvas.setPoints(this.vertices)
                pathCanvas.begin(brushStamp.prepareGlDraw())
                pathCanvas.draw()
                pathCanvas.end()
            }
        }
        // The next call sets the path on pathMeasure again inside rebuildPath.
        this.pathMeasure.setPath(null, false)
        return position
    }

    /**
     * Stamps from distance to the path end with no budget and returns the next stamp distance; for
     * length 10, spacing 3 and distance 0 it stamps at 0, 3, 6 and 9 and returns 12.
     */
    @Synchronized
    fun drawToCanvas(canvas: Canvas, distance: Float): Float {
        rebuildPath()
        val pathLength = length
        val context = this.relativeContext
        if (context == null) {
            throw RuntimeException("call setChunk(...) before use")
        }
        val brushStamp = this.stamp
        if (brushStamp == null) {
            throw RuntimeException("call setChunk(...) before use")
        }
        val currentChunk = this.chunk
        if (currentChunk == null) {
            throw RuntimeException("call setChunk(...) before use")
        }
        var position = distance
        val spacing = context.toAbsoluteLength(currentChunk.brush.minSize.coerceAtLeast(context.toRelativeLength(1.0)))
        while (position < pathLength) {
            val sample = samplePosition(position)
            this.tangentPos = sample
            // Samples are absolute, so they are converted back to relative coordinates because
            // BrushStamp.draw maps x and y to absolute itself.
            brushStamp.draw(canvas, context.toRelativeX(sample[0].toDouble()), context.toRelativeY(this.tangentPos[1].toDouble()))
            position += spacing.toFloat()
        }
        this.pathMeasure.setPath(null, false)
        return position
    }

    /**
     * Needs setupForGl and setChunk first; the returned renderer is already bound to the texture
     * and colour.
     */
    fun drawGl(chunkTexture: ChunkTexture): GlProgram {
        val renderer = this.glChunkRenderer
        if (renderer == null) {
            throw RuntimeException("call setupForGl()")
        }
        renderer.begin()
        renderer.setTexture(chunkTexture)
        val chunk = this.chunk
        if (chunk == null) {
            throw RuntimeException("call setChunk(...) before use")
        }
        val brush = chunk.brush
        // Premultiplied brush color
        val fAlpha = Color.alpha(brush.color).toFloat() / 255.0f
        renderer.setColor(
            (Color.red(brush.color).toFloat() * fAlpha) / 255.0f,
            (Color.green(brush.color).toFloat() * fAlpha) / 255.0f,
            (Color.blue(brush.color).toFloat() * fAlpha) / 255.0f,
            Color.alpha(brush.color).toFloat() / 255.0f
        )
        return renderer
    }

    fun createPaint(): Paint {
        val currentChunk = this.chunk
        val color = currentChunk?.brush?.color ?: -1
        val paint = Paint(1)
        // The matrix ignores the source RGB and sets each channel to the brush colour as a
        // constant offset, while source alpha passes through, so only the shape of what is drawn
        // is kept.
        paint.colorFilter = ColorMatrixColorFilter(
            floatArrayOf(
                0.0f, 0.0f, 0.0f, 0.0f, Color.red(color).toFloat(),
                0.0f, 0.0f, 0.0f, 0.0f, Color.green(color).toFloat(),
                0.0f, 0.0f, 0.0f, 0.0f, Color.blue(color).toFloat(),
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f
            )
        )
        paint.alpha = Color.alpha(color)
        return paint
    }

    fun setChunk(
        chunk: BrushChunk,
        relativeContext: RectMapper
    ) {
        // Rebinding the same chunk object with an equal mapper keeps the partly built path and
        // pointIndex; anything else resets both and creates a new stamp.
        if (chunk === this.chunk && this.relativeContext == relativeContext) {
            return
        }
        this.relativeContext = relativeContext
        this.chunk = chunk
        this.path.reset()
        this.stamp = BrushStamp(chunk.brush, relativeContext)
        this.pointIndex = 0
    }

    /**
     * Each call replaces the GL objects used by collectGlPath and drawGl.
     */
    fun setupForGl() {
        this.glPathCanvas = GlPointCanvas()
        this.glChunkRenderer = GlChunkRenderer()
    }

    companion object {
    }
}
