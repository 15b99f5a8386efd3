/*
 * Draws the on-screen handles for the linear, mirrored and radial focus modes, and turns touch
 * gestures into new focus parameters. When a gesture starts, focusArea takes the current settings
 * and a hit test picks the handle region being dragged. On each later move, editArea restarts from
 * that snapshot, applies the whole gesture diff, and writes its source-space values back through
 * applyFocusParameters. When drawing, editArea instead maps the stored settings to screen space. A
 * ValueAnimator fades the overlay out after the finger lifts; touch-down holds it fully visible.
 * rotatePoints and both handle drawers share one matrix, which they reset before each use.
 */
package ly.img.android.pesdk.backend.layer

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent

import ly.img.android.pesdk.backend.layer.base.TransformedLayer
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings.MODE
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BitmapLoader
import ly.img.android.pesdk.utils.GeometryUtils
import ly.img.android.pesdk.utils.NumberUtils
import ly.img.android.pesdk.utils.PooledTouchEvent
import ly.img.android.pesdk.utils.ScaleContext

import app.AppContext

import res.R

import geometry.Matrix2
import geometry.MultiRect

import kotlin.math.roundToInt

open class FocusLayer(stateHandler: StateHandler) :
    TransformedLayer(stateHandler) {

  private val focusSettings: FocusSettings = stateHandler.getStateModel(FocusSettings::class.java)
  private val centerHandleBitmap = BitmapLoader.decodeResource(AppContext.getResources(),
      R.drawable.icon_focus_handle_center)
  private val bottomHandleBitmap = BitmapLoader.decodeResource(AppContext.getResources(),
      R.drawable.icon_focus_handle_down)


  private val transformMatrix = Matrix2.permanent()
  private val iconBounds = RectF()


  /**
   * Counts from 1 down to 0 after the start delay; each frame stores the value as the overlay
   * opacity factor and requests a redraw.
   */
  private val fadeAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
    duration = durationMs
    startDelay = startDelayMs
    addUpdateListener {
      fadeProgress = it.animatedValue as? Float ?: 0f
      postInvalidateUi()
    }
  }

  /**
   * Starts at 0, so nothing is drawn until setFadeActive sets it to 1.
   */
  private var fadeProgress: Float = 0f

  private val strokePaint = Paint().apply {
    style = Paint.Style.STROKE
    color = 0x60FFFFFF
    isAntiAlias = true
    isFilterBitmap = true
  }

  private val ovalBounds = RectF()

  /**
   * Snapshot taken when a gesture starts; the deltas of each move are applied against it.
   */
  private val focusArea = ScaleContext.obtain()
  /**
   * Working copy that is rebuilt on each move and also used to map settings to the screen when
   * drawing.
   */
  private val editArea = ScaleContext.obtain()



  /**
   * Rotates the coordinate pairs in dst in place by rotation degrees around (cx, cy) and returns
   * the same array.
   */
  @Synchronized
  protected fun rotatePoints(cx: Float,
                             cy: Float,
                             rotation: Float,
                             dst: FloatArray): FloatArray {
    val matrix = transformMatrix
    matrix.reset()

    matrix.setRotate(rotation, cx, cy)

    matrix.mapPoints(dst)
    return dst
  }

  /**
   * Points both scale contexts at the current world transform and image size, so setSource values
   * convert to screen-space destination values.
   */
  private fun updateFocusBounds() {
    val rect = showState.getImageRect()
    focusArea.setTransformation(worldTransform, rect.width(), rect.height())
    editArea.setTransformation(worldTransform, rect.width(), rect.height())
  }

  override fun isRelativeToCrop() = false

  override fun onActivated() {
    super.onActivated()
    postInvalidateUi()
  }

  override fun onDeactivated() {
    super.onDeactivated()
    postInvalidateUi()
  }

  override fun updateWorldTransform(editorShowState: EditorShowState) {
    super.updateWorldTransform(editorShowState)
  }

  /**
   * Holds the overlay at full opacity and cancels any fade in progress.
   */
  fun stopFade() {
    setFadeActive(true)
  }

  fun refresh() {
    invalidate()
  }

  /**
   * Starts a new delayed fade unless focus is off, so the handles show briefly and then disappear.
   */
  fun restartFade() {
    if (focusSettings.focusMode != MODE.NO_FOCUS) {
      setFadeActive(false)
    }
    invalidate()
  }

  /**
   * True cancels the animation and keeps the overlay fully visible. False also resets to full
   * visibility but then restarts the delayed fade.
   */
  protected fun setFadeActive(active: Boolean) {
    if (active) {
      fadeAnimator.cancel()
      fadeProgress = 1f
    } else {
      fadeProgress = 1f
      fadeAnimator.cancel()
      fadeAnimator.start()
    }
    postInvalidateUi()
  }

  override fun onDrawUI(canvas: Canvas) {
    if (isEnabled && focusModes.contains(focusSettings.focusMode)) {
      updateFocusBounds()
      editArea.setSource(focusSettings.focusX,
          focusSettings.focusY,
          focusSettings.ScaledInnerRadius,
          focusSettings.ScaledOuterRadius,
          focusSettings.focusAngle)

      // With setSource given (inner, outer) as (width, height), destinationWidth is the inner
      // radius and destinationHeight the outer radius.
      val centerPointX = editArea.destinationX
      val centerPointY = editArea.destinationY
      val angle = editArea.destinationRotation
      val innerRadius = editArea.destinationWidth
      val outerRadius = editArea.destinationHeight

      val fadeValue = fadeProgress
      if (fadeValue > 0f) {
        strokePaint.setStrokeWidth(2 * uiDensity)
        // Scales the stroke's alpha by the fade; for example, a fade of 0.5 gives alpha 64 out of
        // 255. Handle bitmaps use this paint too, so they fade with it.
        strokePaint.setAlpha((128 * fadeValue).roundToInt())
        when (focusSettings.focusMode) {
          FocusSettings.MODE.NO_FOCUS, FocusSettings.MODE.GAUSSIAN -> return
          FocusSettings.MODE.RADIAL -> {
            ovalBounds.set(centerPointX - innerRadius, centerPointY - innerRadius, centerPointX + innerRadius, centerPointY + innerRadius)
            canvas.drawOval(ovalBounds, strokePaint)

            drawCenterHandle(canvas, centerPointX, centerPointY, angle, innerRadius)
            drawHandle(canvas, centerPointX, centerPointY, angle, outerRadius, IconAnchor.BOTTOM)
            // Adding 180 degrees places the second outer handle on the opposite side of the
            // centre.
            drawHandle(canvas, centerPointX, centerPointY, angle + 180f, outerRadius, IconAnchor.BOTTOM)
          }
          FocusSettings.MODE.LINEAR -> {
            // Five times the larger image side makes the line run past the visible image at any
            // rotation.
            val length = Math.max(imageBounds.width(), imageBounds.height()) * 5f
            val arrowPoints = rotatePoints(centerPointX,
                centerPointY,
                angle,
                floatArrayOf(centerPointX - length,
                    centerPointY,
                    centerPointX + length,
                    centerPointY))

            drawCenterHandle(canvas, centerPointX, centerPointY, angle, innerRadius)
            canvas.drawLine(arrowPoints[0],
                arrowPoints[1],
                arrowPoints[2],
                arrowPoints[3],
                strokePaint)

            drawHandle(canvas, centerPointX, centerPointY, angle, outerRadius, IconAnchor.CENTER)
          }
          FocusSettings.MODE.MIRRORED -> {
            val length = Math.max(imageBounds.width(), imageBounds.height()) * 5f
            val arrowPoints = rotatePoints(centerPointX,
                centerPointY,
                angle,
                floatArrayOf(centerPointX - length,
                    centerPointY - innerRadius,
                    centerPointX + length,
                    centerPointY - innerRadius,
                    centerPointX - length,
                    centerPointY + innerRadius,
                    centerPointX + length,
                    centerPointY + innerRadius))

            drawCenterHandle(canvas, centerPointX, centerPointY, angle, innerRadius)

            canvas.drawLine(arrowPoints[0],
                arrowPoints[1],
                arrowPoints[2],
                arrowPoints[3],
                strokePaint)
            canvas.drawLine(arrowPoints[4],
                arrowPoints[5],
                arrowPoints[6],
                arrowPoints[7],
                strokePaint)

            drawHandle(canvas, centerPointX, centerPointY, angle, outerRadius, IconAnchor.BOTTOM)
            drawHandle(canvas,
                centerPointX,
                centerPointY,
                angle + 180f,
                outerRadius,
                IconAnchor.BOTTOM)
          }
        }
      }
    }
  }

  /**
   * Draws the outer-radius handle rotated around the centre and offset by centerOffset along the
   * rotated vertical axis. CENTER centres the icon on that point, while BOTTOM puts the icon's
   * bottom edge there.
   */
  private fun drawHandle(canvas: Canvas,
                           cx: Float,
                           cy: Float,
                           rotation: Float,
                           centerOffset: Float,
                           anchor: IconAnchor) {
    canvas.save()
    val matrix = transformMatrix
    matrix.reset()
    matrix.setRotate(rotation, cx, cy)
    canvas.concat(matrix)

    when (anchor) {
      IconAnchor.CENTER -> iconBounds.set(cx - bottomHandleBitmap!!.width / 2f,
          cy - bottomHandleBitmap!!.height / 2f - centerOffset,
          cx + bottomHandleBitmap!!.width / 2f,
          cy + bottomHandleBitmap!!.height / 2f - centerOffset)
      IconAnchor.BOTTOM -> iconBounds.set(cx - bottomHandleBitmap!!.width / 2f,
          cy - bottomHandleBitmap!!.height - centerOffset,
          cx + bottomHandleBitmap!!.width / 2f,
          cy - centerOffset)
    }

    canvas.drawBitmap(bottomHandleBitmap, null, iconBounds, strokePaint)

    canvas.restore()
  }

  /**
   * Each half-size is capped at the inner radius, so a small radius shrinks the icon; for example,
   * a 48 px wide bitmap with radius 10 is drawn 20 px wide.
   */
  private fun drawCenterHandle(canvas: Canvas,
                                 cx: Float,
                                 cy: Float,
                                 rotation: Float,
                                 centerOffset: Float) {
    canvas.save()
    val matrix = transformMatrix
    matrix.reset()
    matrix.setRotate(rotation, cx, cy)
    canvas.concat(matrix)

    val w = (centerHandleBitmap!!.width / 2f).coerceAtMost(centerOffset)
    val h = (centerHandleBitmap!!.height / 2f).coerceAtMost(centerOffset)

    iconBounds.set(cx - w, cy - h, cx + w, cy + h)
    canvas.drawBitmap(centerHandleBitmap, null, iconBounds, strokePaint)

    canvas.restore()
  }

  /**
   * Checks whether the touch lies within the threshold of an outer handle. LINEAR draws only the
   * handle above the centre, so it checks only that one.
   */
  protected fun isOuterRadiusHit(touchPos: FloatArray): Boolean {
    // Rotated handle positions above and below the center
    val cacheArray = rotatePoints(focusArea.destinationX,
        focusArea.destinationY,
        focusArea.destinationRotation,
        floatArrayOf(focusArea.destinationX,
            focusArea.destinationY - focusArea.destinationHeight,
            focusArea.destinationX,
            focusArea.destinationY + focusArea.destinationHeight))

    val centerToHandle1 = GeometryUtils.distance(touchPos[0],
        touchPos[1],
        cacheArray[0],
        cacheArray[1])

    val minimalDistance: Float = if (focusSettings.focusMode == MODE.LINEAR) {
      centerToHandle1
    } else {
      val centerToHandle2 = GeometryUtils.distance(touchPos[0],
          touchPos[1],
          cacheArray[2],
          cacheArray[3])

      centerToHandle2.coerceAtMost(centerToHandle1)
    }

    // check with small tolerance.
    return minimalDistance <= touchThresholdDp * uiDensity
  }

  /**
   * RADIAL measures how far the touch lies from the circle's edge: radius 100 and a touch 110 away
   * give 10, which is a hit if it is within 24 dp. MIRRORED first rotates the touch back so the
   * lines are horizontal, then measures its vertical distance to the nearer line.
   */
  protected fun isInnerRadiusHit(touchPos: FloatArray): Boolean {
    return when (focusSettings.focusMode) {
      MODE.NO_FOCUS, MODE.GAUSSIAN, MODE.LINEAR -> false
      MODE.RADIAL -> {
        val centerToTouchDist = GeometryUtils.distance(touchPos[0],
            touchPos[1],
            focusArea.destinationX,
            focusArea.destinationY)
        val distance = Math.abs(focusArea.destinationWidth - centerToTouchDist)
        // check with small tolerance.
        touchThresholdDp * uiDensity >= distance
      }
      MODE.MIRRORED -> {
        val points = rotatePoints(focusArea.destinationX,
            focusArea.destinationY,
            -focusArea.destinationRotation,
            floatArrayOf(touchPos[0], touchPos[1]))

        val distance = Math.min(Math.abs(points[1] - focusArea.destinationY + focusArea.destinationWidth),
            Math.abs(points[1] - focusArea.destinationY - focusArea.destinationWidth))
        // check with small tolerance.
        touchThresholdDp * uiDensity >= distance
      }
    }
  }

  /**
   * The outer handles are checked first, so they win where both regions overlap.
   */
  protected fun hitTestRegion(screenTouchPos: FloatArray): TouchRegion {
    return when {
      isOuterRadiusHit(screenTouchPos) -> TouchRegion.OUTER_RADIUS
      isInnerRadiusHit(screenTouchPos) -> TouchRegion.INNER_RADIUS
      else -> TouchRegion.NONE
    }
  }

  private var touchRegion: TouchRegion = TouchRegion.NONE


  override fun doRespondOnClick(event: PooledTouchEvent) = false


  override fun onMotionEvent(event: PooledTouchEvent) {
    if (isEnabled && focusModes.contains(focusSettings.focusMode)) {
      val eventMasked = event.getActionMasked()
      if (eventMasked == MotionEvent.ACTION_DOWN) {
        setFadeActive(true)
      } else if (eventMasked == MotionEvent.ACTION_UP) {
        setFadeActive(false)
      }

      updateFocusBounds()
      val primary = event.getPrimary()
      // Runs at gesture start: it snapshots the settings and, for a single finger, picks the
      // region to drag.
      if (event.isHistoryCaptured) {
        focusArea.setSource(focusSettings.focusX,
            focusSettings.focusY,
            focusSettings.ScaledInnerRadius,
            focusSettings.ScaledOuterRadius,
            focusSettings.focusAngle)

        if (event.getPointerCount() == 1) {
          val startPoint = primary.getPointAt(0)
          touchRegion = hitTestRegion(startPoint)
          // For handle drags, the primary point is pinned to the focus centre, so the transform
          // diff measures angle and distance around the centre and those become rotation and
          // radius changes.
          if (touchRegion == TouchRegion.INNER_RADIUS && focusSettings.focusMode == MODE.RADIAL || touchRegion == TouchRegion.OUTER_RADIUS) {
            primary.setOverridePoint(focusArea.destinationX, focusArea.destinationY)
          }
        }
      } else {
        // Resets editArea from the snapshot on every move, because the transform diff is measured
        // from the gesture's start, not from the previous event.
        editArea.setSource(focusArea.x,
            focusArea.y,
            focusArea.width,
            focusArea.height,
            focusArea.rotation)

        if (touchRegion == TouchRegion.INNER_RADIUS && focusSettings.focusMode == MODE.RADIAL || touchRegion == TouchRegion.OUTER_RADIUS) {
          primary.setOverridePoint(focusArea.destinationX, focusArea.destinationY)
        }

        val transformDiff = primary.getTransformDiff()
        if (touchRegion == TouchRegion.OUTER_RADIUS) {
          editArea.destinationRotation = editArea.destinationRotation + transformDiff.angleDiff
          editArea.destinationHeight = editArea.destinationHeight + transformDiff.distanceDiff

          if (focusSettings.focusMode == MODE.LINEAR) {
            // In LINEAR mode the inner radius always follows as half the outer radius.
            editArea.destinationWidth = editArea.destinationHeight / 2
          }
        } else if (touchRegion == TouchRegion.INNER_RADIUS) {
          if (focusSettings.focusMode == MODE.RADIAL) {
            editArea.destinationWidth = editArea.destinationWidth + transformDiff.distanceDiff
          } else if (focusSettings.focusMode == MODE.MIRRORED) {
            // Undoes the focus rotation for the current and start points, so the band's width
            // changes only with movement across the lines.
            val cords = rotatePoints(focusArea.destinationX,
                focusArea.destinationY,
                worldTransform.mapRotation(-focusArea.destinationRotation),
                floatArrayOf(transformDiff.currentX,
                    transformDiff.currentY,
                    transformDiff.startX,
                    transformDiff.startY))

            val upper: Float
            // The start point's side of the centre, flipped when the transform is mirrored,
            // decides the sign. For example, with centre y 500, a start at 400 and current y 380,
            // the width grows by 20.
            val lower = if (cords[3] < focusArea.destinationY != worldTransform.isMirrored()) {
              upper = cords[3]
              cords[1]
            } else {
              upper = cords[1]
              cords[3]
            }

            editArea.destinationWidth = editArea.destinationWidth + (upper - lower)
          }
        } else {
          editArea.translate(transformDiff.xDiff, transformDiff.yDiff)
          editArea.destinationRotation = editArea.destinationRotation + transformDiff.angleDiff
          editArea.destinationWidth = editArea.destinationWidth * transformDiff.scale
          editArea.destinationHeight = editArea.destinationHeight * transformDiff.scale
          // Anything other than a handle drag pans, rotates and pinch-scales the whole area, and
          // the centre is then clamped to the crop's screen bounds.
          val screenBounds = showState.transformCrop(worldTransform,
              MultiRect.obtainEmpty())

          val cxValue = NumberUtils.clamp(editArea.destinationX,
              screenBounds.getLeft(),
              screenBounds.getRight())

          val cyValue = NumberUtils.clamp(editArea.destinationY,
              screenBounds.getTop(),
              screenBounds.getBottom())

          val cx = cxValue - editArea.destinationX
          val cy = cyValue - editArea.destinationY

          // Moving the snapshot by the clamping amount anchors later moves to the edge, so
          // reversing direction takes effect at once.
          if (cx != 0f || cy != 0f) {
            focusArea.setPosition(focusArea.destinationX + cx, focusArea.destinationY + cy)
          }
          editArea.setPosition(cxValue, cyValue)

          screenBounds.recycle()
        }


        // Sends back source-space values; note that rotation comes before width and height in this
        // call.
        focusSettings.applyFocusParameters(editArea.x,
            editArea.y,
            editArea.rotation,
            editArea.width,
            editArea.height)

        transformDiff.recycle()
      }

      primary.recycle()
      invalidate()
    }
  }


  /**
   * Every instance of the same class compares equal and hashes alike.
   */
  override fun equals(other: Any?) = (other != null && javaClass == other.javaClass)
  override fun hashCode() = javaClass.hashCode()

  override fun setImageRect(rect: Rect) = invalidate()
  companion object FocusCompanion {
    // Modes that get an overlay and touch handling; NO_FOCUS and GAUSSIAN are excluded.
    private val focusModes =
        arrayListOf(FocusSettings.MODE.LINEAR, FocusSettings.MODE.MIRRORED, FocusSettings.MODE.RADIAL)
    // Mutable and shared by every instance: the touch tolerance in dp, and the delay and length of
    // the fade in milliseconds.
    var touchThresholdDp = 24f
    var startDelayMs = 2000L
    var durationMs = 500L
  }

  protected enum class TouchRegion {
    NONE,
    INNER_RADIUS,
    OUTER_RADIUS
  }


  protected enum class IconAnchor {
    CENTER,
    BOTTOM
  }
}
