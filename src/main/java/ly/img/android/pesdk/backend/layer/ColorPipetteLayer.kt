/*
 * Draws a magnifying loupe for picking a colour from the image and moves it with touch input,
 * keeping it inside the on-screen crop area. Each gesture starts by recording the gesture time and
 * the pipette's current position. A quick, nearly still tap then jumps the pipette to the touched
 * point, while any other move drags it from that recorded start with smoothing. Drawing reads the
 * loupe bitmap and sampled colour from the shared ColorPipetteState and hands the bitmap back
 * through onLoupeDrawn. Ring and crosshair colours switch between dark and light using hysteresis
 * on the picked colour's brightness.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

import ly.img.android.pesdk.backend.layer.base.TransformedLayer
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.GeometryUtils
import ly.img.android.pesdk.utils.NumberUtils
import ly.img.android.pesdk.utils.PooledTouchEvent

import geometry.MultiRect

class ColorPipetteLayer (stateHandler: StateHandler) : TransformedLayer(stateHandler) {

  private val pipetteState: ColorPipetteState = stateHandler.getStateModel(ColorPipetteState::class.java)

  /**
   * Reused by every fetchCropRect call, so each call overwrites the rectangle returned by the one
   * before.
   */
  private val cropRect: MultiRect = MultiRect.permanent()
  private var brightBackground = false
  /**
   * Set when a gesture begins; a tap counts only if it arrives within 150 ms of this time.
   */
  private var lastTapTime: Long = 0
  /**
   * Pipette position when the current drag began; the clamping in onMotionEvent shifts it so the
   * drag stays anchored to the crop edge.
   */
  private var dragStartX = 0f
  private var dragStartY = 0f

  /**
   * Maps the crop into screen space and pulls the right and bottom edges in by one unit, so a
   * clamped position stays inside the last pixel row and column.
   */
  private fun fetchCropRect(): MultiRect {
    val crop = cropRect
    showState.transformCrop(worldTransform, crop)
    crop.setBottom(crop.getBottom() - 1)
    crop.setRight(crop.getRight() - 1)
    crop.normalize()
    return crop
  }

  override fun isRelativeToCrop() = false

  override fun onActivated() {
    super.onActivated()

    val cropRect = fetchCropRect()
    // Re-clamps a stored position, because the crop may have changed while the layer was inactive.
    if (pipetteState.hasPosition()) {
      pipetteState.setPosition(
        NumberUtils.clamp(pipetteState.getPositionX(), cropRect.getLeft(), cropRect.getRight()),
        NumberUtils.clamp(pipetteState.getPositionY(), cropRect.getTop(), cropRect.getBottom())
      )
    }
  }

  private val bitmapPaint = Paint().apply {
    isAntiAlias = true
    isFilterBitmap = true
  }

  /**
   * SRC_IN keeps the loupe bitmap only where the white inner circle was drawn first, which gives
   * it a round mask.
   */
  private val maskPaint = Paint().apply {
    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    isAntiAlias = true
    isFilterBitmap = false
  }

  private val innerFillPaint = Paint().apply {
    isAntiAlias = true
    isFilterBitmap = true
  }

  private val outerFillPaint = Paint().apply {
    style = Paint.Style.FILL
    color = 0x66FFFFFF
    isAntiAlias = true
    isFilterBitmap = true
  }

  private val crosshairPaint = Paint().apply {
    style = Paint.Style.STROKE
    strokeWidth = 2 * uiDensity
    isAntiAlias = true
    isFilterBitmap = true

  }

  private fun obtainCrosshairPaint(): Paint {
    crosshairPaint.color =  if (isBrightBackground()) 0x66000000 else 0x66FFFFFF

    return crosshairPaint

  }

  private val ringPaint = Paint().apply {
    style = Paint.Style.STROKE
    strokeWidth = uiDensity * 1
    isAntiAlias = true
    isFilterBitmap = true
  }

  private fun obtainRingPaint(): Paint {
    ringPaint.color = if (isBrightBackground()) 0x29000000 else 0x29FFFFFF
    return ringPaint
  }

  /**
   * Uses Rec. 709 luma with hysteresis: it turns bright above 0.7 and dark below 0.3, and keeps
   * its last state in between so the UI colours don't flicker. For example, pure white gives 1.0
   * and turns bright, while a grey of 128 gives about 0.50 and keeps whatever state it had.
   */
  private fun isBrightBackground(): Boolean {
    val color = pipetteState.getPipetteColor()
    val lum = Math.rint((0.2126f * Color.red(color) + 0.7152f * Color.green(color) + 0.0722f * Color.blue(color)).toDouble()).toFloat() / 255f
    if (!brightBackground && lum > 0.7) {
      brightBackground = true
    } else if (brightBackground && lum < 0.3) {
      brightBackground = false
    }
    return brightBackground
  }

  override fun onDrawUI(canvas: Canvas) {
    if (pipetteState.isActive()) {
      val loupeBounds = createLoupeBounds()
      val cx = loupeBounds.centerX()
      val cy = loupeBounds.centerY()

      val size = outerRadiusDp * uiDensity
      outerFillPaint.color = pipetteState.getDisplayColor()
      canvas.drawCircle(cx, cy, size, outerFillPaint)

      // The offscreen layer lets the mask circle and the bitmap combine alone; restore then
      // composites the round result onto the canvas.
      canvas.saveLayer(loupeBounds, bitmapPaint, Canvas.ALL_SAVE_FLAG)
      canvas.drawCircle(loupeBounds.centerX(), loupeBounds.centerY(), innerRadiusDp * uiDensity, innerFillPaint.apply { this.color = Color.WHITE })
      pipetteState.getLoupeBitmap()?.let { canvas.drawBitmap(it, null, loupeBounds, maskPaint) }
      pipetteState.onLoupeDrawn()
      canvas.restore()

      canvas.drawCircle(loupeBounds.centerX(), loupeBounds.centerY(), innerRadiusDp * uiDensity, obtainRingPaint())
      canvas.drawCircle(loupeBounds.centerX(), loupeBounds.centerY(), outerRadiusDp * uiDensity, obtainRingPaint())

      // Each of the four crosshair ticks runs from 2 dp to 5 dp away from the centre, which leaves
      // a small gap at the exact sample point.
      val offset = uiDensity * 2
      val offset2 = uiDensity * 3 + offset

      canvas.drawLine(loupeBounds.centerX(), loupeBounds.centerY() - offset, loupeBounds.centerX(), loupeBounds.centerY() - offset2, obtainCrosshairPaint())
      canvas.drawLine(loupeBounds.centerX(), loupeBounds.centerY() + offset, loupeBounds.centerX(), loupeBounds.centerY() + offset2, obtainCrosshairPaint())
      canvas.drawLine(loupeBounds.centerX() - offset, loupeBounds.centerY(), loupeBounds.centerX() - offset2, loupeBounds.centerY(), obtainCrosshairPaint())
      canvas.drawLine(loupeBounds.centerX() + offset, loupeBounds.centerY(), loupeBounds.centerX() + offset2, loupeBounds.centerY(), obtainCrosshairPaint())

      loupeBounds.recycle()
    }
  }


  /**
   * Builds a pooled square with a side of twice the inner radius, centred on the pipette; the
   * caller must recycle it.
   */
  private fun createLoupeBounds(): MultiRect {
    return MultiRect.obtain(-innerRadiusDp * uiDensity,
                       -innerRadiusDp * uiDensity,
                       innerRadiusDp * uiDensity,
                       innerRadiusDp * uiDensity)
        .also {
          it.offset(pipetteState.getPositionX(), pipetteState.getPositionY())
        }
  }

  override fun onMotionEvent(event: PooledTouchEvent) {
    super.onMotionEvent(event)
    val primaryEvent = event.getPrimary()
    val diff = primaryEvent.getTransformDiff()
    val cropRect = fetchCropRect()

    // This is a tap if the gesture started under 150 ms ago and moved less than 20 dp. Subtracting
    // the diff from the current point gives the touch-down point, where the pipette jumps.
    if (event.isTapCandidate && 150L > System.currentTimeMillis() - lastTapTime && 20 * uiDensity > GeometryUtils.distance(0f, 0f, diff.xDiff, diff.yDiff)) {
      val point = primaryEvent.getPointAt(0)
      pipetteState.setPosition(
        NumberUtils.clamp(point[0] - diff.xDiff, cropRect.getLeft(), cropRect.getRight()),
        NumberUtils.clamp(point[1] - diff.yDiff, cropRect.getTop(), cropRect.getBottom())
      )
    } else if (event.isHistoryCaptured) {
      lastTapTime = System.currentTimeMillis()
      dragStartX = pipetteState.getPositionX()
      dragStartY = pipetteState.getPositionY()
    } else {
      var x = dragStartX + diff.xDiff
      var y = dragStartY + diff.yDiff

      // When the target passes an edge, the drag start moves by the overshoot, so reversing
      // direction responds at once. For example, with left edge 0, start 10 and diff -30, x is -20
      // and the start becomes 30; a later diff of -25 then gives x = 5.
      if (cropRect.getLeft() > x) {
        dragStartX += cropRect.getLeft() - x
        x = cropRect.getLeft()
      }
      if (cropRect.getRight() < x) {
        dragStartX += cropRect.getRight() - x
        x = cropRect.getRight()
      }

      if (cropRect.getTop() > y) {
        dragStartY += cropRect.getTop() - y
        y = cropRect.getTop()
      }
      if (cropRect.getBottom() < y) {
        dragStartY += cropRect.getBottom() - y
        y = cropRect.getBottom()
      }

      // Move halfway towards the dragged position to smooth the movement
      pipetteState.setPosition(pipetteState.getPositionX() * 0.5f + x * 0.5f, pipetteState.getPositionY() * 0.5f + y * 0.5f)
    }
    pipetteState.notifyPositionChanged()

    diff.recycle()
    primaryEvent.recycle()

    postInvalidateUi()
  }


  /**
   * Centres the pipette on the crop bounds only if no position has been set yet.
   */
  fun centerPipette(editorShowState: EditorShowState) {
    if (!pipetteState.hasPosition()) {
      val rect2 = editorShowState.getCropBounds()
      pipetteState.setPosition(rect2.centerX(), rect2.centerY())
      rect2.recycle()
    }
  }

  override fun setImageRect(rect: Rect) {}
  override fun doRespondOnClick(event: PooledTouchEvent) = false


  companion object PipetteCompanion {
    /**
     * Loupe radii in dp, scaled by uiDensity when drawn.
     */
    const val innerRadiusDp = 45
    const val outerRadiusDp = 53
  }


}
