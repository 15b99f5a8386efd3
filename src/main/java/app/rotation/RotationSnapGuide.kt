/*
 * Snaps a sprite's position and rotation to guides and draws the guides that are currently
 * snapped. snapX, snapY and snapRotation return the snapped value and record which guides took
 * effect in the horizontalSnap, verticalSnap and snapped flags. draw reads those flags, so the
 * snap calls for a frame should run before draw. The preview variants compute the same values
 * without touching the flags, and reset clears the flags and offsets. The X and Y snap points go
 * into buffers owned by the instance, so an array returned by one call is overwritten by the next.
 */
package app.rotation

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import app.AppContext
import geometry.Matrix2
import geometry.MultiRect
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ColorHelper
import ly.img.android.pesdk.utils.GeometryUtils
import ly.img.android.pesdk.utils.ScaleContext
import math.MathUtils

/**
 * Draw helper to draw snapping lines and handle snapping logic
 */
class RotationSnapGuide(
    snapDistanceDp: Float,
    private val leftInset: Float,
    private val topInset: Float,
    private val rightInset: Float,
    private val bottomInset: Float,
    private val snapCenterX: Boolean,
    private val snapCenterY: Boolean,
    rotationSnapPoints: FloatArray,
    stateHandler: StateHandler
) {
    private var density = AppContext.getResources().displayMetrics.density
    private var snapped = false
    /**
     * Snap tolerance in pixels; for example, 10 dp at density 2 gives 20 px.
     */
    private var snapDistance = snapDistanceDp * density
    private var offsetX = 0f
    private var offsetY = 0f
    private var horizontalSnap = false
    private var verticalSnap = false
    private var rotationSnapAngles: FloatArray
    /**
     * An inset of NaN or infinity turns off that edge's guide; the flags below are built the same
     * way for the other edges.
     */
    private val topEnabled = !topInset.isInfinite() && !topInset.isNaN()
    private val leftEnabled = !leftInset.isInfinite() && !leftInset.isNaN()
    private val rightEnabled = !rightInset.isInfinite() && !rightInset.isNaN()
    private val bottomEnabled = !bottomInset.isInfinite() && !bottomInset.isNaN()
    private val xGuideCount: Int
    private val yGuideCount: Int

    /* Paints */
    private val centerLinePaint: Paint
    private val rotationPaint: Paint
    private val rectPaint: Paint
    /**
     * Single-slot output array that snapToPoints fills and snapX and snapY read back, so both
     * share it.
     */
    private val snapFlags = BooleanArray(1)
    private val xSnapBuffer: FloatArray
    private val ySnapBuffer: FloatArray
    private val hasRotationSnaps: Boolean
    private val hasXSnap: Boolean
    private val hasYSnap: Boolean

    init {
        // An empty point array falls back to 0 and 360 here, which skips the append below and
        // leaves hasRotationSnaps false.
        val firstRotationSnap = rotationSnapPoints.minOrNull() ?: 0f
        val lastRotationSnap = rotationSnapPoints.maxOrNull() ?: 360f
        // Appends first+360 unless the set already wraps. With {0,90,180,270}, 0+360-270=90, so
        // 360 is added. With {0,90,180,270,360} the gap is 0 and the points are only sorted.
        if (firstRotationSnap + 360 - lastRotationSnap < .1) {
            rotationSnapAngles = rotationSnapPoints.copyOf()
            rotationSnapAngles.sort()
        } else {
            rotationSnapAngles = rotationSnapPoints.copyOf(rotationSnapPoints.size + 1)
            rotationSnapAngles[rotationSnapAngles.size - 1] = firstRotationSnap + 360
            rotationSnapAngles.sort()
        }
        // Each enabled guide takes one buffer slot; center plus left gives 2.
        xGuideCount = booleanArrayOf(snapCenterX, leftEnabled, rightEnabled).count { it }
        yGuideCount = booleanArrayOf(snapCenterY, topEnabled, bottomEnabled).count { it }
        hasRotationSnaps = rotationSnapAngles.isNotEmpty()
        hasXSnap = xGuideCount > 0
        hasYSnap = yGuideCount > 0

        /* Initialize paint */
        val themedContext = stateHandler.context ?: AppContext.getContext()
        centerLinePaint = Paint()
        centerLinePaint.isAntiAlias = true
        centerLinePaint.isFilterBitmap = true
        centerLinePaint.style = Paint.Style.STROKE
        centerLinePaint.color = ColorHelper.getThemeColor(themedContext, GuideColorAttrs.centerLine, null)
        centerLinePaint.strokeWidth = density
        rotationPaint = Paint()
        rotationPaint.isAntiAlias = true
        rotationPaint.isFilterBitmap = true
        rotationPaint.style = Paint.Style.STROKE
        rotationPaint.color = ColorHelper.getThemeColor(themedContext, GuideColorAttrs.rotationLine, null)
        rotationPaint.strokeWidth = density
        rotationPaint.strokeCap = Paint.Cap.ROUND
        // Rotation and rect guides are dashed, 3 dp on and 3 dp off, while the center line stays
        // solid.
        rotationPaint.pathEffect = DashPathEffect(
            floatArrayOf(
                3 * density,
                3 * density
            ), 0f
        )
        rectPaint = Paint()
        rectPaint.isAntiAlias = true
        rectPaint.isFilterBitmap = true
        rectPaint.style = Paint.Style.STROKE
        rectPaint.color = ColorHelper.getThemeColor(themedContext, GuideColorAttrs.spriteRect, null)
        rectPaint.strokeWidth = density
        rectPaint.strokeCap = Paint.Cap.ROUND
        rectPaint.pathEffect = DashPathEffect(
            floatArrayOf(
                3 * density,
                3 * density
            ), 0f
        )

        /** Initialize buffers  */
        xSnapBuffer = FloatArray(xGuideCount)
        ySnapBuffer = FloatArray(yGuideCount)
    }

    fun draw(
        canvas: Canvas,
        spriteVector: ScaleContext,
        spriteRect: MultiRect,
        spriteRectBounds: MultiRect,
        visibleArea: MultiRect
    ) {
        // The clip keeps every guide inside visibleArea; the restore at the end undoes it.
        canvas.save()
        canvas.clipRect(visibleArea)
        // a guide on an edge of the sprite instead of its center also shows the sprite's rect
        var showRotationBox = false
        if (horizontalSnap) {
            val screenCenterX = visibleArea.centerX()
            val spriteCenterX = spriteRectBounds.centerX()
            val isSmaller = spriteRectBounds.getWidth() - visibleArea.getWidth() < 0
            // Centers within 1 px give a center line; otherwise an edge is chosen. Visible 0..1000
            // and sprite 100..300 gives center 200<500 and a narrower sprite, so the line is drawn
            // at left edge 100. A wider sprite at -200..1100 gives center 450 and the right edge,
            // 1100.
            val lineX = when {
                Math.abs(spriteCenterX - screenCenterX) <= 1 -> spriteRectBounds.centerX()
                (spriteCenterX < screenCenterX) == isSmaller -> {
                    showRotationBox = true
                    spriteRectBounds.getLeft()
                }
                (spriteCenterX > screenCenterX) == isSmaller -> {
                    showRotationBox = true
                    spriteRectBounds.getRight()
                }
                else -> 0f
            }
            canvas.drawLine(lineX, visibleArea.getTop(), lineX, visibleArea.getBottom(), centerLinePaint)
        }
        if (verticalSnap) {
            val screenCenterY = visibleArea.centerY()
            val spriteCenterY = spriteRectBounds.centerY()
            val isSmaller = spriteRectBounds.getHeight() - visibleArea.getHeight() < 0
            val lineY = when {
                Math.abs(spriteCenterY - screenCenterY) <= 1 -> spriteRectBounds.centerY()
                (spriteCenterY < screenCenterY) == isSmaller -> {
                    showRotationBox = true
                    spriteRectBounds.getTop()
                }
                (spriteCenterY > screenCenterY) == isSmaller -> {
                    showRotationBox = true
                    spriteRectBounds.getBottom()
                }
                else -> 0f
            }
            canvas.drawLine(visibleArea.getLeft(), lineY, visibleArea.getRight(), lineY, centerLinePaint)
        }
        // The sprite rect is drawn rotated about its own center by the sprite's destination
        // rotation.
        if (showRotationBox) {
            canvas.save()
            canvas.rotate(spriteVector.destinationRotation, spriteRect.centerX(), spriteRect.centerY())
            canvas.drawRect(spriteRect, rectPaint)
            canvas.restore()
        }
        if (snapped) {
            // A 20000 px horizontal segment is rotated and then moved to the sprite position,
            // giving a dashed line through the sprite at its angle. The matrix comes from a pool
            // and goes back with recycle.
            val points = floatArrayOf(-10000f, 0f, 10000f, 0f)
            val m = Matrix2.obtain()
            m.postRotate(spriteVector.destinationRotation)
            m.postTranslate(spriteVector.destinationX, spriteVector.destinationY)
            m.mapPoints(points)
            m.recycle()
            canvas.drawLine(points[0], points[1], points[2], points[3], rotationPaint)
        }
        canvas.restore()
    }

    fun getOffsetX(): Float {
        return offsetX
    }

    fun getOffsetY(): Float {
        return offsetY
    }

    /**
     * Each point is a sprite center X that puts an edge or the center on a guide. Area 0..1000 by
     * 500 gives a scale of 500. With leftInset 0.1 and sprite width 200, left is 0+50+100=150 and
     * right is 1000-50-100=850.
     */
    fun computeXSnapPoints(area: MultiRect, spriteRect: MultiRect): FloatArray {
        val snapBuffer = xSnapBuffer
        var index = 0
        // Insets are scaled by the shorter side of the area, so the same inset gives the same
        // margin on both axes.
        val aspectRation = Math.min(area.getWidth(), area.getHeight())
        if (leftEnabled) {
            snapBuffer[index++] =
                area.getLeft() + leftInset * aspectRation + spriteRect.getWidth() / 2f
        }
        if (snapCenterX) {
            snapBuffer[index++] = area.centerX()
        }
        if (rightEnabled) {
            snapBuffer[index] =
                area.getLeft() + area.width() - rightInset * aspectRation - spriteRect.getWidth() / 2f
        }
        // A wide sprite can reverse left and right; width 950 gives left 525 and right 475, hence
        // the sort.
        snapBuffer.sort()
        return snapBuffer
    }

    /**
     * Vertical counterpart of computeXSnapPoints, using the top and bottom insets and the sprite
     * height.
     */
    fun computeYSnapPoints(area: MultiRect, spriteRect: MultiRect): FloatArray {
        val snapBuffer = ySnapBuffer
        var index = 0
        val aspectRation = Math.min(area.getWidth(), area.getHeight())
        if (topEnabled) {
            snapBuffer[index++] =
                area.getTop() + topInset * aspectRation + spriteRect.getHeight() / 2f
        }
        if (snapCenterY) {
            snapBuffer[index++] = area.centerY()
        }
        if (bottomEnabled) {
            snapBuffer[index] =
                area.getTop() + area.height() - bottomInset * aspectRation - spriteRect.getHeight() / 2f
        }
        snapBuffer.sort()
        return snapBuffer
    }

    fun hasOffset(): Boolean {
        return offsetX != 0f || offsetY != 0f
    }

    /**
     * Tolerance is the angle that angleOfArc derives from diff and snapDistance, capped at 20
     * degrees. snapped is set only when commit is true and the result equals one of the angles, so
     * the dashed line is drawn only then.
     */
    fun snapRotation(baseRotation: Float, diff: Float, commit: Boolean): Float {
        var rot = baseRotation
        if (hasRotationSnaps) {
            val newRot = GeometryUtils.snapToPoints(
                GeometryUtils.normalizeAngle(baseRotation),
                rotationSnapAngles,
                MathUtils.atMost(GeometryUtils.angleOfArc(diff, snapDistance), 20f),
                false
            )
            rot = newRot
            snapped = commit && rotationSnapAngles.asList().contains(rot)
        }
        return rot
    }

    /**
     * Same rotation snapping as snapRotation, but it leaves snapped untouched.
     */
    fun previewRotation(baseRotation: Float, diff: Float): Float {
        var rot = baseRotation
        if (hasRotationSnaps) {
            rot = GeometryUtils.snapToPoints(
                GeometryUtils.normalizeAngle(baseRotation), rotationSnapAngles,
                MathUtils.atMost(GeometryUtils.angleOfArc(diff, snapDistance), 20f),
                false
            )
        }
        return rot
    }

    /**
     * The flag that snapToPoints writes becomes horizontalSnap, which decides whether draw shows a
     * vertical guide.
     */
    fun snapX(baseX: Float, area: MultiRect, spriteRect: MultiRect): Float {
        var value = baseX
        if (hasXSnap) {
            value = GeometryUtils.snapToPoints(
                baseX,
                computeXSnapPoints(area, spriteRect),
                snapDistance,
                true,
                snapFlags
            )
            horizontalSnap = snapFlags[0]
        }
        return value
    }

    /**
     * No flags change, but it still refills xSnapBuffer.
     */
    fun previewX(baseX: Float, area: MultiRect, spriteRect: MultiRect): Float {
        val value = baseX
        if (hasXSnap) {
            return GeometryUtils.snapToPoints(
                baseX,
                computeXSnapPoints(area, spriteRect),
                snapDistance,
                true
            )
        }
        return value
    }

    /**
     * Sets verticalSnap from the shared flag, which controls the horizontal guide line in draw.
     */
    fun snapY(baseY: Float, area: MultiRect, spriteRect: MultiRect): Float {
        var value = baseY
        if (hasYSnap) {
            value = GeometryUtils.snapToPoints(
                baseY,
                computeYSnapPoints(area, spriteRect),
                snapDistance,
                true,
                snapFlags
            )
            verticalSnap = snapFlags[0]
        }
        return value
    }

    fun previewY(baseY: Float, area: MultiRect, spriteRect: MultiRect): Float {
        val value = baseY
        if (hasYSnap) {
            return GeometryUtils.snapToPoints(
                baseY,
                computeYSnapPoints(area, spriteRect),
                snapDistance,
                true
            )
        }
        return value
    }

    /**
     * After this, draw shows no guides until a snap call sets a flag again.
     */
    fun reset() {
        horizontalSnap = false
        verticalSnap = false
        snapped = false
        offsetX = 0f
        offsetY = 0f
    }
}
