/*
 * Holds the editor preview's on-screen state and publishes every change as a named notifyChange
 * event. That state covers the stage bounds, the canvas transformation that places the crop rect
 * inside the view, and the readiness and lifecycle flags. fitCropRect works out the scale at which
 * the crop rect, times layerScale, fits the clamped stage, and centres it there. It either applies
 * that at once or runs a ValueAnimator whose listener applies the final transform when it ends
 * uncancelled. displayTransformation and obtainCanvasTransformation create the canvas
 * transformation on first use and fit the crop into it. Load-state changes update the image rect
 * and refit the crop on the main thread once both the source and the stage are non-empty.
 */
package ly.img.android.pesdk.backend.model.state

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import geometry.MultiRect
import geometry.Matrix2 as Transformation
import config.OperationRoot
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.views.PreviewView
import ly.img.android.pesdk.utils.ClassArrayLoader
import ly.img.android.pesdk.utils.ThreadUtils
import java.lang.ref.WeakReference
import kotlin.math.min

public class EditorShowState : ImglyState() {

  /**
   * Held weakly; getPreviewView returns null once the view has been collected.
   */
  private var viewRef = WeakReference<PreviewView?>(null)

  /**
   * Updated only by applyTransformation, so animation frames leave it alone until an uncancelled
   * animation ends.
   */
  private var scale: Float = 1f

  /**
   * Any value of zero or less means no cap; a positive value caps the bottom of the clamped stage
   * rect.
   */
  private var stageOverlap = -1

  private val bounds = Rect()

  /**
   * A 1x1 placeholder until a source is loaded; getImageRect treats a width of 1 or less as not
   * loaded yet.
   */
  private var imageRect = Rect(0, 0, 1, 1)

  private val permanentRect = MultiRect.permanent(0f, 0f, 1f, 1f)

  /**
   * Scratch rect for boundedRect, overwritten on every access.
   */
  private val workRect = Rect()

  /**
   * Null until displayTransformation or obtainCanvasTransformation creates it; applyTransformation
   * skips the write while it is null but still notifies.
   */
  private var canvasTransformation: Transformation? = null

  /**
   * Reused scratch positions; animateTransform copies them into the listener, so later reuse does
   * not move an animation's target.
   */
  private val cropCenter = FloatArray(2)

  private val viewCenter = FloatArray(2)

  private val boundedRect: Rect
    get() = clampRect(workRect)

  private var animator: ValueAnimator? = null

  private val animationListener = AnimationListener()

  /**
   * Bit flags. hasCanvasMode(4) is true with the default 15, and hasCanvasMode(16) is false.
   */
  private var canvasMode: Int = DEFAULT_CANVAS_MODE

  private var isPngImage = false

  private var previewDirty: Boolean = false

  private var transparent = false

  private var previewReady = false

  private var ready = false

  private var paused = false

  private var resumed = false

  private var settled = false

  private val loadState by lazy { getSettings(LoadState::class.java) }

  private val transformSettings by lazy { getSettings(TransformSettings::class.java) }

  /**
   * The returned rect is newly obtained and owned by the caller; the finally block recycles the
   * display transformation even if mapping throws.
   */
  public val transformedCropRect: MultiRect
    get() {
      val transformation = displayTransformation()

      try {
        val settings = getSettings(TransformSettings::class.java)
        return settings.getCropRectTransformed(MultiRect.obtain(), transformation)
      } finally {
        transformation.recycle()
      }
    }

  internal fun markSettled() {
    settled = true
  }

  public fun getCropBounds(): MultiRect {
    return clampCropRect(MultiRect.obtain())
  }

  public fun displayTransformation(): Transformation {
    if (canvasTransformation == null) {
      val baseTransformation = Transformation.permanent()
      baseTransformation.reset()
      // The field must be set before applyCropSettings, because the fit writes into it through a
      // safe call and would be dropped while it is null.
      canvasTransformation = baseTransformation
      applyCropSettings(transformSettings)
    }

    val settings = transformSettings
    val transformation = settings.transformation
    // Applies the canvas mapping after the settings transformation; transformedCropRect recycles
    // the returned object.
    transformation.postConcat(canvasTransformation)
    return transformation
  }

  private fun setTransformation(transformation: Transformation) {
    // Stores the reference it is given; animation frames pass their animated value here.
    canvasTransformation = transformation
    notifyChange("EditorShowState.TRANSFORMATION")
  }

  public fun transformCrop(transformation: Transformation?, outRect: MultiRect?): MultiRect {
    val settings = getSettings(TransformSettings::class.java)
    // Throws on a null argument.
    return settings.getCropRectTransformed(outRect!!, transformation!!)
  }

  internal fun markReady() {
    ready = true
    notifyChange("EditorShowState.IS_READY")
  }

  internal fun onResume() {
    // Listeners run before the flags change, so during RESUME isResumed still reports the old
    // value.
    notifyChange("EditorShowState.RESUME")
    resumed = true
    paused = false
  }

  internal fun onPause() {
    notifyChange("EditorShowState.PAUSE")
    resumed = false
  }

  internal fun onShutdown() {
    notifyChange("EditorShowState.SHUTDOWN")
  }


  public fun setPreviewView(previewView: PreviewView?) {
    this.viewRef = WeakReference<PreviewView?>(previewView)
  }

  public fun setBounds(left: Int, top: Int, width: Int, height: Int): EditorShowState {
    // For example, (10, 20, 300, 400) gives a rect from (10, 20) to (310, 420).
    bounds.set(left, top, left + width, top + height)
    notifyChange("EditorShowState.CHANGE_SIZE")
    return this
  }

  internal fun getPermanentRect(): MultiRect {
    return permanentRect
  }

  public fun hasTransparency(): Boolean {
    return isPngImage || transparent
  }

  public fun setTransparent(transparent: Boolean) {
    // Notifies only on an actual change.
    if (this.transparent != transparent) {
      this.transparent = transparent
      notifyChange("EditorShowState.TRANSPARENCY_STATE")
    }
  }

  public fun hasCanvasMode(canvasMode: Int): Boolean {
    return this.canvasMode and canvasMode == canvasMode
  }

  public fun setPaused(paused: Boolean) {
    this.paused = paused
  }

  public fun refreshCrop() {
    // Posted to the main thread; the temporary rect is recycled after the fit.
    ThreadUtils.runOnMainThread(object : ThreadUtils.RunOnMainTask() {
      override fun run() {
        val cachedCropRect = applyCropTransform(MultiRect.obtain())
        fitCropRectToCanvas(cachedCropRect, false)
        cachedCropRect.recycle()
      }
    })
  }

  val layerScale: Float
    get() = getSettings(LayerListSettings::class.java).getCropModeProperties()?.scale ?: 1f

  internal fun animateTransform(
    animationDelay: Int,
    animationDuration: Int,
    newScale: Float,
    sourcePos: FloatArray,
    destinationPos: FloatArray
  ) {
    // Cancelling a running animation fires onAnimationCancel, so its end does not apply the old
    // target.
    animator?.cancel()
    val cacheTransformation = Transformation.obtain(canvasTransformation)
    val destScale = Transformation.obtain()
    destScale.setTransform(newScale, 0f, false, sourcePos, destinationPos)
    val animator = animator
    // A single animator is created once and then retargeted with setObjectValues.
    if (animator == null) {
      val newAnimator = ValueAnimator.ofObject(Transformation.EVALUATOR, cacheTransformation, destScale)
      newAnimator.addUpdateListener { this@EditorShowState.onAnimatorUpdate(it) }
      newAnimator.addListener(animationListener)
      this.animator = newAnimator
    } else {
      animator.setObjectValues(cacheTransformation, destScale)
    }

    // Cleared again because the cancel above may have set it.
    animationListener.isCancelled = false
    animationListener.scale = newScale

    // Copied so the caller's reused arrays can change without moving the end target.
    sourcePos.copyInto(animationListener.sourcePos)
    destinationPos.copyInto(animationListener.destinationPos)

    val animatorFinal = this.animator

    if (animatorFinal != null) {
      animatorFinal.startDelay = animationDelay.toLong()
      animatorFinal.duration = animationDuration.toLong()
      animatorFinal.start()
    }

  }

  private fun onAnimatorUpdate(animation: ValueAnimator) {
    // Each frame replaces the canvas transformation with the interpolated value and notifies.
    setTransformation(animation.animatedValue as Transformation)
  }

  public fun fitCropRectToCanvas(cropRect: MultiRect, animate: Boolean) {
    fitCropRect(cropRect, layerScale, animate)
  }

  public fun fitCropToSettings(animate: Boolean) {
    val transformSettings = transformSettings
    val cropRect = transformSettings.getCachedCropRect(MultiRect.obtain())
    fitCropRect(cropRect, layerScale, animate)
    cropRect.recycle()
  }

  /**
   * Example: a 1000x800 stage and a 500x200 crop at scale 1 give min(2, 4) = 2, and the crop
   * centre maps to (500, 400). The floor keeps a zero-sized stage from producing a zero scale.
   */
  fun fitCropRect(cropRect: MultiRect, cropRectScale: Float, animate: Boolean) {
    val borderRect = boundedRect
    // Largest scale at which the scaled crop rect still fits into the visible stage
    val maxScale = (min(
      borderRect.width() / (cropRect.width() * cropRectScale),
      borderRect.height() / (cropRect.height() * cropRectScale)
    )).coerceAtLeast(0.0001f)

    val borderRectCenterX = borderRect.centerX()
    val borderRectCenterY = borderRect.centerY()

    cropCenter[0] = cropRect.centerX()
    cropCenter[1] = cropRect.centerY()

    viewCenter[0] = borderRectCenterX.toFloat()
    viewCenter[1] = borderRectCenterY.toFloat()

    if (animate) {
      // A 200 ms delay, then a 500 ms animation.
      animateTransform(
        200, 500,
        maxScale, cropCenter, viewCenter
      )
    } else {
      applyTransformation(maxScale, cropCenter, viewCenter)
    }

  }

  fun applyTransformation(newScale: Float, cropCenter: FloatArray, viewCenter: FloatArray) {
    // Stops any animation so that its frames or end callback cannot overwrite this transform.
    animator?.cancel()
    scale = newScale

    canvasTransformation?.setTransform(newScale, 0f, false, cropCenter, viewCenter)
    notifyChange("EditorShowState.TRANSFORMATION")
  }

  /**
   * Writes into the argument. For example, bounds (0, 100, 1080, 1900) with stageOverlap 1500
   * become (0, 100, 1080, 1500), then (0, 0, 1080, 1400) after moving to the origin.
   */
  public fun clampRect(rect: Rect): Rect {
    rect.set(bounds)
    if (stageOverlap > 0) {
      rect.bottom = min(bounds.bottom, stageOverlap)
    }
    rect.offsetTo(0, 0)
    return rect
  }

  /**
   * Same clamping as clampRect, applied to a MultiRect.
   */
  public fun clampCropRect(rect: MultiRect): MultiRect {
    rect.set(bounds)
    if (stageOverlap > 0) {
      rect.setBottom(min(bounds.bottom, stageOverlap).toFloat())
    }
    rect.offsetTo(0f, 0f)
    return rect
  }

  public fun onPreviewRendered() {
    // PREVIEW_IS_READY fires once, on the first render; PREVIEW_RENDERED fires on every call.
    if (!previewReady) {
      previewReady = true
      notifyChange("EditorShowState.PREVIEW_IS_READY")
    }

    notifyChange("EditorShowState.PREVIEW_RENDERED")
  }

  public fun isPreviewDirty(): Boolean {
    return previewDirty
  }


  public fun setPreviewDirty(dirty: Boolean) {
    // Marking dirty is silent; clearing notifies PREVIEW_DIRTY only on a dirty-to-clean change.
    if (dirty) {
      previewDirty = true
    } else if (previewDirty) {
      previewDirty = false
      notifyPreviewDirty()
    }
  }


  public fun notifyPreviewDirty() {
    notifyChange("EditorShowState.PREVIEW_DIRTY")
  }

  internal fun notifyOverlayInvalid() {
    notifyChange("EditorShowState.UI_OVERLAY_INVALID")
  }

  public fun applyCropSettings(settings: TransformSettings?) {
    // Throws on null settings; the rect read from settings is recycled after the fit.
    val cacheCropRect = settings!!.cropRect
    fitCropRect(cacheCropRect, layerScale, false)
    cacheCropRect.recycle()
  }

  public fun applyCropTransform(cropRect: MultiRect?): MultiRect {
    // Fills and returns the given rect; throws on null.
    return getSettings(TransformSettings::class.java).getCachedCropRect(cropRect!!)
  }

  public fun setCanvasMode(mode: Int) {
    canvasMode = mode
    notifyChange("EditorShowState.CANVAS_MODE")
  }

  fun onLoadStateChanged(loadState: LoadState) {
    // Does nothing until both the source size and the stage bounds are non-empty.
    if (!loadState.sourceSize.isEmpty() && bounds.width() > 0 && bounds.height() > 0) {
      val imageSource = loadState.imageSource
      isPngImage = imageSource != null && imageSource.getImageFormat() === ImageFileFormat.PNG

      imageRect = Rect(0, 0, loadState.sourceSize.width, loadState.sourceSize.height)
      permanentRect.set(getImageRect())
      notifyChange("EditorShowState.IMAGE_RECT")
      // The refit is posted to the main thread, so it runs after this call returns.
      ThreadUtils.runOnMainThread(object : ThreadUtils.RunOnMainTask() {
        override fun run() {
          val cachedCropRect = applyCropTransform(MultiRect.obtain())
          fitCropRectToCanvas(cachedCropRect, false)
          cachedCropRect.recycle()
        }
      })
    }
  }

  /**
   * Recomputed by a recursive load on every access.
   */
  internal val operationPoolClasses: Array<Class<*>>
    get() {
      return ClassArrayLoader.recursiveClassArrayLoad(
        OperationRoot.classes,
        RoxOperation::class.java
      )
    }

  public companion object {
    @JvmField
    internal var DEFAULT_CANVAS_MODE = 15

    /**
     * The stage layer type of the overlay layer ([AbsLayerSettings.getLayerType]).
     */
    const val LAYER_OVERLAY = 1
  }

  public fun getBounds(): Rect {
    return bounds
  }

  public fun getWidth(): Int {
    return bounds.width()
  }

  public fun getHeight(): Int {
    return bounds.height()
  }

  public fun getPreviewView(): PreviewView? {
    return viewRef.get()
  }

  /**
   * Unlike displayTransformation, this does not reset the new transformation; it returns an
   * obtained object rather than the field itself.
   */
  public fun obtainCanvasTransformation(): Transformation {
    if (canvasTransformation == null) {
      canvasTransformation = Transformation.permanent()
      applyCropSettings(transformSettings)
    }
    return Transformation.obtain(canvasTransformation)
  }

  public fun getScale(): Float {
    return scale
  }

  public fun setStageOverlap(stageOverlap: Int) {
    // Notifies even when the value is unchanged.
    this.stageOverlap = stageOverlap
    notifyChange("EditorShowState.STAGE_OVERLAP")
  }

  public fun isReady(): Boolean {
    return ready
  }

  public fun isFullyReady(): Boolean {
    return ready && previewReady
  }

  public fun isResumed(): Boolean {
    return resumed
  }

  public fun isSettled(): Boolean {
    return settled
  }

  internal fun notifyLayerDoubleTapped() {
    notifyChange("EditorShowState.LAYER_DOUBLE_TAPPED")
  }

  internal fun notifyLayerTouchEnd() {
    notifyChange("EditorShowState.LAYER_TOUCH_END")
  }

  internal fun notifyLayerTouchStart() {
    notifyChange("EditorShowState.LAYER_TOUCH_START")
  }

  internal fun notifyCanceledLayerEvent() {
    notifyChange("EditorShowState.CANCELED_LAYER_EVENT")
  }

  public fun getImageRect(): Rect {
    // Reloaded only off the UI thread; on the UI thread the placeholder is returned. A source only
    // 1 pixel wide is re-read on each off-UI call.
    if (imageRect.width() <= 1 && !ThreadUtils.thisIsUiThread()) {
      imageRect = Rect(0, 0, loadState.sourceSize.width, loadState.sourceSize.height)
    }
    return imageRect
  }

  /**
   * Holds the target of the current animation; on an uncancelled end it applies the target through
   * applyTransformation, which also updates scale.
   */
  private inner class AnimationListener : Animator.AnimatorListener {
    val sourcePos = floatArrayOf(0f, 0f)
    val destinationPos = floatArrayOf(0f, 0f)

    var isCancelled = false
    var scale: Float = 0F

    override fun onAnimationStart(animation: Animator) {
      isCancelled = false
    }

    override fun onAnimationEnd(animation: Animator) {
      if (!isCancelled) {
        applyTransformation(scale, sourcePos, destinationPos)
      }
    }

    override fun onAnimationCancel(animation: Animator) {
      isCancelled = true
    }

    override fun onAnimationRepeat(animation: Animator) {

    }
  }
}
