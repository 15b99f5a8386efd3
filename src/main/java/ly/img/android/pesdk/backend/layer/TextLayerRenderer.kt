/*
 * Renders one text layer: the text is drawn by a TextDrawer into a canvas-backed GL texture, which
 * the sticker program then draws onto the image. Preview textures are painted by a background task
 * under drawLock. That task posts refreshTextDone back to the main thread, which renders and then
 * replays at most one refresh queued in the meantime. The needsRedraw and pendingRefresh flags
 * join refreshTexture, the render task and refreshTextDone. Export requests skip the cached
 * texture and draw the text directly at the requested region's resolution. Touch gestures move,
 * scale and rotate the sprite through ScaleContext vectors and write the results back to
 * TextLayerSettings. setImageRect calls applyTextConfig, which sets textReady. glSetup fails until
 * then, and afterGlSetupDone produces the first texture synchronously.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import ui.handle.CornerElement
import ui.handle.DualHandleFrame
import ui.handle.SpriteHit
import geometry.GlContextHolder
import geometry.Matrix2
import geometry.MultiRect
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.opengl.programs.GlProgramStickerDraw
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.NumberUtils
import ly.img.android.pesdk.utils.PooledTouchEvent
import ly.img.android.pesdk.utils.ScaleContext
import ly.img.android.pesdk.utils.ScaleUtils
import ly.img.android.pesdk.utils.ThreadUtils
import app.request.OperationRequest
import state.LayerRenderer
import model.ImageSize
import app.rotation.RotationSnapGuide
import text.TextDrawer

open class TextLayerRenderer(stateHandler: StateHandler, private val textSettings: TextLayerSettings) :
  VideoSpriteLayer(stateHandler, textSettings), LayerRenderer {
  /**
   * Set while a texture render is queued or running, and cleared in the render task's finally
   * block, in glSetup and in onRebound. While it is set, refreshTexture only queues. It is
   * volatile because the worker thread writes it and the main thread reads it.
   */
  @Volatile
  private var needsRedraw: Boolean = false

  /**
   * True only when the companion outlineSupported flag is on and TextDrawer accepts the current
   * text; drawText paints the outline bitmap only then.
   */
  private var outlineEnabled = false
  /**
   * Screen position of the sprite center, taken at gesture start; used as the pointer override
   * point while rotating and as the pivot of the scale difference while resizing.
   */
  private var anchorX: Float = 0.toFloat()
  private var anchorY: Float = 0.toFloat()
  /**
   * Chosen on the first event of a gesture: the size handle sets both this and isRotating, a
   * corner element sets only isRotating, anything else clears both.
   */
  private var isScaling: Boolean = false
  private var isRotating: Boolean = false
  /**
   * Set at the end of applyTextConfig; refreshTexture returns early and glSetup fails until it is
   * true.
   */
  private var textReady: Boolean = false
  /**
   * Set once the render task has filled the texture. Preview draws do nothing until then, and it
   * is cleared again when the texture turns out not to be ready.
   */
  private var needsRecalc: Boolean = false

  /**
   * Records that refreshTexture was called during a running render; refreshTextDone consumes it to
   * start one more refresh, so several calls in a row collapse into one.
   */
  @Volatile
  private var pendingRefresh: Boolean = false

  private val transformSettingsProvider = lazy { this.stateHandler.getStateModel(TransformSettings::class.java) }
  private val loadStateProvider = lazy { this.stateHandler.getStateModel(LoadState::class.java) }

  /**
   * Used as the prefix of the render task's name.
   */
  private val rendererName = "TextRenderer${System.identityHashCode(this@TextLayerRenderer)}"

  /**
   * Working vector for move gestures, rebuilt from transformVector on every move event.
   */
  private var spriteVector: ScaleContext = ScaleContext()
  /**
   * Holds the sprite as it was when the gesture started, adjusted by the snap previews and
   * offsets.
   */
  private var transformVector: ScaleContext = ScaleContext()
  /**
   * Keeps the handle position and the settings width captured when a size-handle drag starts;
   * later events grow the box from its width.
   */
  private var dragVector: ScaleContext = ScaleContext()

  // Reloads the image size once the image rect has changed (setImageRect) or the cached size is
  // empty.
  private val textStateHolder = LazyValue<ImageSize> { loadState.sourceSize }
  /**
   * Clamped texture size that the render task reads; updateSpriteSize writes it before starting
   * the task.
   */
  private var workerSize = intArrayOf(0, 0)
  /**
   * Last clamped size requested. A zero entry means no texture yet and forces the next
   * updateSpriteSize to render, which is why refreshTexture, glSetup and onRebound reset it.
   */
  private var lastSize = intArrayOf(0, 0)

  /**
   * The text drawer instance to render the gl texture for the canvas.
   */
  private val textDrawer: TextDrawer = TextDrawer()
  /**
   * Filled with the config's background color and drawn behind the text over the full text bounds.
   */
  private val clearPaint = Paint()

  /**
   * This is the layout handler for the current text sprite.
   */
  private val spriteLayout: DualHandleFrame = DualHandleFrame()
  /**
   * The companion values are read once here, when this renderer is constructed, so changing them
   * later does not reach an existing instance.
   */
  private val handleRenderer = RotationSnapGuide(
    defaultSpriteSize,
    insetLeft,
    insetTop,
    insetRight,
    insetBottom,
    freeRotation,
    keepAspect,
    fineAngleSteps,
    stateHandler
  )
  private val glTexture by SetupInit {
    GlCanvasTexture().also { it.setFiltering(9729) }
  }
  private val glLayerRect by SetupInit { GlLayerRect() }
  private val glProgramSticker by SetupInit { GlProgramStickerDraw() }
  private val textConfig: TextStickerConfig
    get() = textSettings.textConfig
  /**
   * Reading an empty size invalidates the holder, so the next read asks loadState again instead of
   * keeping the empty value.
   */
  private val imageSize: ImageSize
    get() = textStateHolder.value.also { if (it.isEmpty()) textStateHolder.invalidate() }
  private val loadState: LoadState
    get() = loadStateProvider.value
  /**
   * One fifth of the drawer padding, added as a margin on every side of the sprite rect. A padding
   * of 20 gives 4 units on each side.
   */
  private val textPadding: Float
    get() = textDrawer.padding / 5f
  private val transformSettings: TransformSettings
    get() = transformSettingsProvider.value

  /**
   * Serializes the render task's texture writes, whether it runs on the worker or synchronously.
   */
  private val drawLock = ReentrantLock()

  /**
   * Paints the text into glTexture at workerSize. The finally block always clears needsRedraw and
   * posts refreshTextDone, even when setup is not done or drawing throws, so queued refreshes are
   * not stranded.
   */
  private val textRenderThread = object : ThreadUtils.Task("$rendererName${System.identityHashCode(null)}") {
    override fun run() {
      drawLock.withLock {
        try {
          if (isSetupDone) {
            // Bounds and drawing below both come from this same safe worker.
            val safeWorker = textDrawer.obtainWorker().safe

            val realSize = safeWorker.obtainRealRectWithBounds()

            // updateSpriteSize has already clamped workerSize to 128..2048, so here the clamp only
            // turns the initial zero size into 1.
            val width = NumberUtils.clamp(workerSize[0], 1, 2048)
            val height = NumberUtils.clamp(workerSize[1], 1, 2048)

            if (width >= 1 && height >= 1) {
              val texture = glTexture
              texture.setSize(width, height)
              val canvas = texture.getCanvas()
              if (canvas != null) {
                try {
                  canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

                  // Stretches the text's real bounds so they fill the whole texture.
                  canvas.scale(width / realSize.width(), height / realSize.height())

                  drawText(canvas, textSettings.textConfig, safeWorker)
                } finally {
                  texture.release()
                }
              }
              // Tells the next preview draw that a texture exists and the quad can be set up.
              needsRecalc = true
            }
            realSize.recycle()
          }
        } finally {
          needsRedraw = false
          refreshTextDone.post()
        }
      }
    }
  }

  /**
   * Runs on the main thread after each render-task pass: it renders the new texture, then starts
   * the one refresh queued during that pass, if any.
   */
  private val refreshTextDone = object : ThreadUtils.RunOnMainTask() {
    override fun run() {
      render()
      if (pendingRefresh) {
        pendingRefresh = false
        refreshTexture()
      }
    }
  }

  /**
   * Posted from every preview draw so that the texture size is re-checked against the current
   * on-screen size on the main thread.
   */
  private val refreshSpriteBoundsTask = object : ThreadUtils.RunOnMainTask() {
    override fun run() {
      refreshSpriteBounds()
    }
  }

  /**
   * Caches the external font off the main thread, then refreshes the texture on the main thread.
   * That refresh does nothing until textReady is set, and in that case applyTextConfig supplies
   * the texture later.
   */
  private val fontLoadThread = object : ThreadUtils.Task("FontLoader_${System.identityHashCode(this@TextLayerRenderer)}${System.identityHashCode(null)}") {
    override fun run() {
      textSettings.textConfig.cacheExternalFont()
      object : ThreadUtils.RunOnMainTask() {
        override fun run() {
          refreshTexture()
        }
      }.post()
    }
  }

  init {
    willDrawUi = true
    fontLoadThread.start()
  }

  /**
   * A paint thats used to draw bitmaps into the glTexture.
   */
  private val bitmapPaint = Paint()
    .apply {
      // The outline bitmap is drawn four times enlarged, and filtering smooths that upscaling.
      isFilterBitmap = true
    }

  /**
   * This applies the text config of the [TextLayerSettings] to the text drawer.
   */
  private fun applyTextConfig() {
    // Order matters here: text and paint first, then the outline flag, then the size. With auto
    // scale, the text size follows the stored width; otherwise the sprite is placed fresh and its
    // width follows the text.
    val editorConfig = textSettings.textConfig
    val text = editorConfig.text
    val paint = this.textDrawer.textPaint.apply {
      typeface = editorConfig.typeface
      textAlign = editorConfig.align
    }

    textDrawer.setTextAndPaint(text, false, paint)
    outlineEnabled = outlineSupported && TextDrawer.isOutlineSupported(text)

    if (textSettings.isAutoScale)
      updateTextScale()
    else
      loadTransformSettings()
    // Clears the drawer cache after the size change so the next measurement sees the new size.
    textDrawer.clearCache()
    // On the first call textReady is still false, so this returns at once. The texture then comes
    // from afterGlSetupDone, because glSetup only succeeds after textReady is set.
    refreshTexture()
    textReady = true
    render()
  }

  @Synchronized
  open fun drawText(canvas: Canvas, config: TextStickerConfig, workerSafe: TextDrawer.WorkerSafe) {
    val paint = workerSafe.textPaint
    clearPaint.color = config.backgroundColor

    val bounds = workerSafe.obtainRealRectWithBounds()

    canvas.save()

    try {
      canvas.translate(-bounds.left, -bounds.top)

      canvas.drawRect(bounds, clearPaint)

      // The outline is built at a quarter of the resolution. The first pass paints white using the
      // draw flag true. The second pass, in DST_OUT mode with fill and stroke, erases wherever the
      // glyphs and their stroke would paint.
      if (outlineEnabled) {

        val ratio = 4f

        val w = bounds.width
        // Bounds of 800x200 give a 200x50 bitmap.
        val bitmap = Bitmap.createBitmap(
          (w / ratio).roundToInt(),
          (bounds.height / ratio).roundToInt(),
          Bitmap.Config.ARGB_8888
        )

        val canvasTmp = Canvas(bitmap)

        canvasTmp.save()

        canvasTmp.scale(1f / ratio, 1f / ratio)
        canvasTmp.translate(-bounds.left, -bounds.top)
        paint.color = Color.WHITE
        workerSafe.draw(canvasTmp, true)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        paint.style = Paint.Style.FILL_AND_STROKE
        // A stroke width of 8 in the scaled canvas is 2 bitmap pixels, and 8 units again once the
        // bitmap is drawn back at full size.
        paint.strokeWidth = ratio * 2
        workerSafe.draw(canvasTmp, false)

        // The paint belongs to the worker and is used again for the final pass and later draws, so
        // its style and xfermode are put back to normal.
        paint.style = Paint.Style.FILL
        paint.xfermode = null

        canvasTmp.restore()

        canvas.drawBitmap(bitmap, null, bounds, bitmapPaint)
      }

      bounds.recycle()

      // Restores the text color after the outline pass switched the paint to white.
      paint.color = config.color

      workerSafe.draw(canvas, false)
    } finally {
      canvas.restore()
    }
  }

  /**
   * This method updates the gl texture size. The needed size is the real size of the final texture.
   */
  open fun updateSpriteSize(width: Int, height: Int, instant: Boolean) {
    // Before setup only instant calls go through; headless renderers never keep a preview texture.
    if (!instant && !isSetupDone)
      return
    if (isHeadlessRenderer)
      return

    val w = NumberUtils.clamp(width, 128, 2048)
    val h = NumberUtils.clamp(height, 128, 2048)

    val noSize = lastSize[0] == 0 || lastSize[1] == 0

    // The clamped requested size is compared against the stored clamped size, and a redraw happens
    // only when either side moves by more than 128 px. For example, going from 512 to 600 wide (a
    // change of 88) keeps the old texture.
    val sizeDifferentW = 128 < Math.abs(w - lastSize[0])
    val sizeDifferentH = 128 < Math.abs(h - lastSize[1])

    // An unchanged size also clears needsRedraw, so refreshTexture stops queuing.
    if (!noSize && !sizeDifferentW && !sizeDifferentH) {
      needsRedraw = false
      return
    }

    // Both arrays are stored before the task starts so that the task reads the new size.
    lastSize[0] = w
    lastSize[1] = h

    workerSize[0] = w
    workerSize[1] = h

    if (instant)
      textRenderThread.run()
    else
      textRenderThread.start()
  }

  /**
   * Requests a texture sized to the sprite's on-screen rect. When skipped, it clears needsRedraw;
   * otherwise refreshTexture would keep setting pendingRefresh, which nothing would consume.
   */
  open fun refreshSpriteBounds(instant: Boolean = false) {
    if (!instant && !isSetupDone || isHeadlessRenderer) {
      needsRedraw = false
      return
    }
    val spriteRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
    updateSpriteSize(spriteRect.width.roundToInt(), spriteRect.height.roundToInt(), instant)
    spriteRect.recycle()
  }

  /**
   * Keeps the layer's flip state equal to the image's horizontal flip.
   */
  fun onChange(transformSettings: TransformSettings) {
    if (transformSettings.isHorizontalFlipped != textSettings.isFlipped) {
      textSettings.flipHorizontal()
    }
  }

  /**
   * Re-renders the text into the gl texture. While a render is running the refresh is queued,
   * unless [snap] is set.
   */
  open fun refreshTexture(snap: Boolean = false) {
    // Nothing can be rendered before applyTextConfig has run.
    if (!textReady)
      return
    when {
      needsRedraw && !snap -> pendingRefresh = true
      else -> {
        needsRedraw = true
        // Zeroing lastSize makes updateSpriteSize render whatever size it is given.
        lastSize[0] = 0
        lastSize[1] = 0
        val paint = textDrawer.textPaint
        val typefaceChanged = paint.typeface != textConfig.typeface
        val textChanged = textDrawer.text != textConfig.text

        if (textChanged)
          outlineEnabled = outlineSupported && TextDrawer.isOutlineSupported(textConfig.text)

        paint.textAlign = textConfig.align
        // When the text or typeface changed and updateOnDraw is on, the stored width follows the
        // new text; with updateOnDraw off, the text size follows the stored width. A negative
        // width counts as unset and is derived from the text; otherwise the text is refit to the
        // width.
        when {
          typefaceChanged || textChanged -> {
            paint.typeface = textConfig.typeface

            textDrawer.setInstantUpdate(updateOnDraw)
            textDrawer.setText(textConfig.text, updateOnDraw)
            if (!updateOnDraw)
              updateTextScale()
            else
              applySpriteTransform()
          }
          textSettings.width < 0.0 -> applySpriteTransform()
          else -> updateTextScale()
        }
        // The cache is cleared only after the text and size changes so that the bounds measured
        // next reflect them.
        textDrawer.clearCache()
        // snap is passed on as instant, so afterGlSetupDone gets its texture synchronously.
        refreshSpriteBounds(snap)

        render()
      }
    }
  }

  /**
   * Changes the sprite size to fit the current text scale and stores it in the settings.
   */
  protected fun applySpriteTransform() {
    // The drawer works in image pixels: the box gets the width of the widest line at the current
    // text size, as a fraction of the shorter image side.
    val realRect = textDrawer.getRealRect(MultiRect.obtain())
    val referenceLength = Math.min(imageSize.width, imageSize.height)
    if (referenceLength > 0) {
      // A 1000x600 image with a widest line of 300 pixels stores a width of 0.5. A zero-sized
      // image leaves the width unchanged.
      textSettings.updateWidth(realRect.width / referenceLength.toDouble())
    }
    realRect.recycle()
  }

  /**
   * Places the sprite inside the visible image area and stores the position in the settings.
   */
  protected open fun loadTransformSettings() {
    // Every pooled object is registered with poolContext and released together at the end.
    val poolContext = GlContextHolder.obtain()
    val spriteSize = obtainSpriteVector(imageToScreenUITransformation)
    poolContext.recyclables.add(spriteSize)
    poolContext.attach(spriteSize)

    val spriteRect = showState.getCropBounds()
    poolContext.recyclables.add(spriteRect)
    poolContext.attach(spriteRect)

    // The sprite is centered in the visible bounds, upright, with a text size of 5% of the
    // shorter side. For 1000x600 bounds this gives a text size of 30.
    spriteSize.set(spriteRect.centerX(), spriteRect.centerY(), rotation = 0F)
    spriteSize.destinationHeight = 0.05F * Math.min(spriteRect.width, spriteRect.height)

    // The settings are written first, because obtainSpriteVector(null) below rebuilds the vector
    // from them in image coordinates to take the text size.
    textSettings.setSpriteTransform(spriteSize.x, spriteSize.y, spriteSize.rotation, spriteSize.height)

    if (transformSettings.isHorizontalFlipped != textSettings.isFlipped) {
      textSettings.flipHorizontal()
    }

    val textSize = obtainSpriteVector(null)
    textDrawer.setSize(textSize.destinationHeight.roundToInt())
    textSize.recycle()
    // With the text size set, the box width is derived from the text.
    applySpriteTransform()
    poolContext.recycle()
  }

  /**
   * Updates the text size to the sprite size.
   */
  fun updateTextScale() {
    val spriteSize = obtainSpriteVector(null)
    // The text size at which the widest line fills the box, in image pixels. A 400 px box with a
    // line 200 px wide at size 20 gives 40.
    textDrawer.setSize(textDrawer.getScale(spriteSize.destinationWidth.roundToInt()).roundToInt())
    spriteSize.recycle()
  }

  override fun onAttachedToUI(stateHandler: StateHandler) {
    super.onAttachedToUI(stateHandler)
    // Settings changes reach onStateChangeEvent through this registration; onDetachedFromUI
    // removes it.
    textSettings.addChangeListener(this@TextLayerRenderer)
  }

  override fun onDetachedFromUI(stateHandler: StateHandler) {
    super.onDetachedFromUI(stateHandler)
    textSettings.removeCallback(this@TextLayerRenderer)
  }

  /**
   * Gives you the position and dimensions of this sprite after the given transformation.
   *
   * @param transformation is the transformation to the viewport.
   */
  open fun obtainSpriteDestinationRect(transformation: Matrix2): MultiRect {
    // Starts from the drawer's real rect, moves it back by half its right and bottom edges, adds
    // textPadding and scales into destination units. For a 200x50 rect at origin, padding 20 and
    // scale 0.5: -100..100 by -25..25, then -104..104 by -29..29, then -52..52 by -14.5..14.5.
    val spriteScale = obtainScaleOf(transformation)

    val drawDestination = obtainSpriteRect()
    drawDestination.offset(-drawDestination.right / 2f, -drawDestination.bottom / 2f)
    drawDestination.addMargin(textPadding)
    drawDestination.scale(spriteScale)
    return drawDestination
  }

  /**
   * @return the length on the destination of one image pixel (the drawer's unit)
   */
  private fun obtainScaleOf(transformation: Matrix2?): Float {
    val unit = ScaleContext.obtain()
    unit.setTransformation(transformation, imageSize.width, imageSize.height)
    unit.setSource(0.0, 0.0, 1.0, 1.0, 0f)
    // Falls back to 1 when the base size is not positive.
    val scale = if (unit.baseSize > 0f) unit.destinationWidth / unit.baseSize else 1f
    unit.recycle()
    return scale
  }

  /**
   * On the UI thread the drawer is measured directly; on any other thread the measurement goes
   * through its worker.
   */
  private fun obtainSpriteRect(): MultiRect {
    return if (ThreadUtils.thisIsUiThread()) {
      textDrawer.getRealRect(MultiRect.obtain())
    } else {
      textDrawer.obtainWorker().getRealRect(MultiRect.obtain())
    }
  }

  /**
   * Calculates the matrix of the sprite. Remember to call [Matrix2.recycle] when your finish your work.
   *
   * @return a matrix with transformation of the sprite.
   */
  open fun obtainSpriteMatrix(): Matrix2 {
    // Translate to the sprite center, mirror about it when flipped, then rotate about it. Because
    // the mirror comes before the rotation, it acts in the sprite's unrotated frame. The caller
    // recycles the result.
    val spriteVector = obtainSpriteVector(null)

    val matrix = Matrix2.obtain()

    matrix.postTranslate(spriteVector.centerX, spriteVector.centerY)
    if (textSettings.isFlipped) {
      matrix.postScale(-1f, 1f, spriteVector.centerX, spriteVector.centerY)
    }
    matrix.postRotate(spriteVector.rotation, spriteVector.centerX, spriteVector.centerY)

    spriteVector.recycle()
    return matrix
  }

  /**
   * Gives you the bounds of this sprite in the screen view.
   *
   * @param withMargin if set to true the sprite rotation is applied to the bounds.
   */
  open fun obtainSpriteScreenBounds(withMargin: Boolean = true): MultiRect {
    // Builds the same centered, padded and scaled rect as obtainSpriteDestinationRect, then moves
    // it to the sprite's screen center. Rotation is applied only when withMargin is true; onDrawUI
    // asks for both forms.
    val transformRect = obtainSpriteVector(imageToScreenUITransformation)
    val drawDestination = obtainSpriteRect()
    val spriteScale = obtainScaleOf(imageToScreenUITransformation)
    drawDestination.offset(-drawDestination.right / 2f, -drawDestination.bottom / 2f)
    drawDestination.addMargin(textPadding)
    drawDestination.scale(spriteScale)
    // Recenters the rect on the origin even when the drawer's rect does not start at zero.
    drawDestination.offset(-drawDestination.centerX(), -drawDestination.centerY())

    val m = Matrix2.obtain()
    m.postTranslate(transformRect.destinationX, transformRect.destinationY)
    if (textSettings.isFlipped) {
      m.postScale(-1f, 1f, transformRect.destinationX, transformRect.destinationY)
    }
    if (withMargin)
      m.postRotate(transformRect.destinationRotation, transformRect.destinationX, transformRect.destinationY)

    m.mapRect(drawDestination)
    m.recycle()

    transformRect.recycle()
    return drawDestination
  }

  /**
   * Calculates the vector of this sprite, based on the values of the [TextLayerSettings].
   */
  open fun obtainSpriteVector(m: Matrix2?): ScaleContext {
    // Image-space sprite vector built from the settings; the caller must recycle it.
    val vector = ScaleContext.obtain()
    vector.setTransformation(m, imageSize.width, imageSize.height)
    vector.setSource(textSettings.x, textSettings.y, textSettings.width, textSettings.height, textSettings.getRotation())
    return vector
  }

  /**
   * Draws this layer for the given request.
   *
   * @param requested is the request in which this method should draw itself.
   */
  override fun onDrawLayer(requested: OperationRequest) {
    // A preview waits until the render task has produced a texture (needsRecalc) and draws that
    // cached texture. Export requests always redraw the text into a texture that covers the whole
    // requested region.
    val poolContext = GlContextHolder.obtain()
    val preview = requested.isPreviewMode() && !isHeadlessRenderer
    val source = requested.region

    val destinationRect = obtainSpriteDestinationRect(requested.getTransformation())
    poolContext.recyclables.add(destinationRect)
    poolContext.attach(destinationRect)

    if (needsRecalc || !preview) {
      val textCropRect = transformSettings.getCropRectTransformed(requested.getTransformation())
      poolContext.recyclables.add(textCropRect)
      poolContext.attach(textCropRect)

      val matrix = obtainSpriteMatrix().apply {
        poolContext.recyclables.add(this)
        poolContext.attach(this)
        postConcat(requested.getTransformation())
      }
      if (preview) {
        // assume that this is a preview
        glLayerRect.setShape(destinationRect, matrix, source)
        glLayerRect.setTextureRect(destinationRect, matrix, textCropRect)
        // Each preview frame re-checks the texture size; updateSpriteSize only rerenders on a
        // change above 128 px.
        refreshSpriteBoundsTask.post()
      } else {
        val safeWorker = textDrawer.obtainWorker().safe

        // The quad covers the whole region, and the text is painted into it at its final place.
        glLayerRect.setShape(source, null, source)
        glLayerRect.setTextureRect(source, null, textCropRect)

        // Pre scaling

        val drawRect = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)
        val spriteRect = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)
        val renderToSpriteProjection = Matrix2.obtainIn(poolContext)

        val realBound = safeWorker.obtainRealRectWithBounds().also {
          poolContext.recyclables.add(it)
          poolContext.attach(it)
        }

        // drawText already shifts by the bounds' left and top, so the bounds are taken from the
        // origin here.
        realBound.offset(-realBound.left, -realBound.top)

        realBound.mapPoints(drawRect)
        destinationRect.mapPoints(spriteRect)

        renderToSpriteProjection.setPolyToPoly(drawRect, 0, spriteRect, 0, 4)
        renderToSpriteProjection.postConcat(matrix)

        renderToSpriteProjection.postTranslate(-source.left, -source.top)

        if (source.width > 1 || source.height > 1) {
          // onDraw
          glTexture
            .setSize(source.width.roundToInt(), source.height.roundToInt())

          // Without a canvas the layer is marked incomplete and the pooled objects are released
          // before returning.
          val canvas = glTexture.getCanvas() ?: run {
            flagAsIncomplete()
            poolContext.recycle()
            return
          }
          try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            canvas.setMatrix(renderToSpriteProjection)
            drawText(canvas, textSettings.textConfig, safeWorker)
          } finally {
            glTexture.release()
          }
        }
      }

      // The crop is expressed relative to the region. A 1000x500 region with an 800x400 crop
      // centered at 500,250 gives offsets 0.5 and 0.5, sizes 0.8 and 0.8, and an aspect ratio of
      // 2.
      val clipOffsetX = textCropRect.centerX() / source.width
      val clipOffsetY = textCropRect.centerY() / source.height
      val imageSourceAspectRatio = source.width / source.height
      val clipWidth = textCropRect.width / source.width
      val clipHeight = textCropRect.height / source.height

      if (!glTexture.isReady()) {
        // needsRecalc is cleared, so previews skip drawing until the render task sets it again.
        flagAsIncomplete()
        needsRecalc = false
      } else {
        // Draw
        glProgramSticker.setExternalTextureInput(glTexture.isExternalTexture)
        glLayerRect.enable(glProgramSticker)
        glProgramSticker.setTexture(glTexture)
        glProgramSticker.setColorMatrix(textSettings.colorMatrix)
        glProgramSticker.setBackgroundColor(backgroundColor)
        glProgramSticker.setAspectRatio(imageSourceAspectRatio)
        glProgramSticker.setCrop(clipOffsetX, clipOffsetY, clipWidth, clipHeight)
        glLayerRect.draw()
        glLayerRect.disable()
      }
    }
    poolContext.recycle()
  }

  /**
   * Updates the layout handler for this sticker.
   */
  private fun updateUIElements() {
    // Places the handle frame at the sprite's screen center and rotation, and sizes it from the
    // on-screen destination rect.
    obtainSpriteDestinationRect(imageToScreenUITransformation)
    val screenVector = ScaleContext.obtain()

    screenVector.setTransformation(imageToScreenUITransformation, imageSize.width, imageSize.height)
    screenVector.setSource(textSettings.x, textSettings.y, textSettings.width, textSettings.height, textSettings.getRotation())

    val matrix = MultiRect.obtain()
    spriteLayout.setTransformation(imageToScreenUITransformation)
    spriteLayout.setCenter(screenVector.centerX, screenVector.centerY)
    spriteLayout.setRotation(screenVector.rotation)
    matrix.recycle()
    val scaleInfo = obtainSpriteDestinationRect(imageToScreenUITransformation)
    spriteLayout.setSize(scaleInfo.width(), scaleInfo.height())
    scaleInfo.recycle()
    screenVector.recycle()
  }

  override fun isRelativeToCrop() = false

  override fun onDrawUI(canvas: Canvas) {
    super.onDrawUI(canvas)
    // Only in edit mode: the snap guide is drawn from the unrotated and rotated screen bounds and
    // the crop bounds, then the frame is updated and drawn over it.
    if (textSettings.isInEditMode) {
      val poolContext = GlContextHolder.obtain()
      val screenBounds = obtainSpriteScreenBounds(false)
      poolContext.recyclables.add(screenBounds)
      poolContext.attach(screenBounds)
      val rotatedBounds = obtainSpriteScreenBounds(true)
      poolContext.recyclables.add(rotatedBounds)
      poolContext.attach(rotatedBounds)
      val screenVector = obtainSpriteVector(imageToScreenUITransformation)
      poolContext.recyclables.add(screenVector)
      poolContext.attach(screenVector)
      val cropRect = showState.getCropBounds()
      poolContext.recyclables.add(cropRect)
      poolContext.attach(cropRect)
      handleRenderer.draw(canvas, screenVector, screenBounds, rotatedBounds, cropRect)
      poolContext.recycle()
      updateUIElements()
      spriteLayout.draw(canvas)
    }
  }

  /**
   * Handles the touch event.
   *
   * @param event is the most recent detected touch event
   */
  override fun onMotionEvent(event: PooledTouchEvent) {
    // The first event of a gesture picks the mode and records the start state, later events move,
    // scale or rotate, and lifting the pointer resets the guide. Every branch then calls render.
    val poolContext = GlContextHolder.obtain()
    if (isMovable) {
      updateUIElements()

      transformVector.setTransformation(imageToScreenUITransformation, imageSize.width, imageSize.height)
      spriteVector.setTransformation(imageToScreenUITransformation, imageSize.width, imageSize.height)
      dragVector.setTransformation(imageToScreenUITransformation, imageSize.width, imageSize.height)

      val drawRect = obtainSpriteScreenBounds().also {
        poolContext.recyclables.add(it)
        poolContext.attach(it)
      }
      val screenRect = showState.transformCrop(imageToScreenUITransformation, MultiRect.obtainIn(poolContext))

      if (event.isHistoryCaptured) {
        transformVector.setSource(textSettings.x, textSettings.y, textSettings.width, textSettings.height, textSettings.getRotation())
        val touchPos = event.primary.getPointAt(0)

        // Check if the size handle lies on the touch position.
        val h: SpriteHit? = spriteLayout.getSpriteHit(touchPos)
        // Dragging the size handle both resizes and rotates; the drag starts at the handle's
        // point, mapped through the frame's move context.
        if (h != null && h.type == DualHandleFrame.HANDLE_SIZE) {
          isScaling = true
          isRotating = true
          val spriteMove = spriteLayout.obtainMoveScaleContext()
          spriteMove.setSource(h.x().toDouble(), h.y().toDouble(), 0.0, 0.0, 0f)
          dragVector.setPosition(spriteMove.destinationX, spriteMove.destinationY)
          spriteMove.recycle()
          dragVector.width = textSettings.width
        } else {
          isScaling = false
          isRotating = h is CornerElement
        }

        // Pins the pointer's override point to the sprite center, so the angle and scale diffs
        // pivot there.
        if (isRotating) {
          anchorX = transformVector.destinationX
          anchorY = transformVector.destinationY
          event.primary.setOverridePoint(anchorX, anchorY)
        }
        val pointerTransform = event.primary.transformDiff.also {
          poolContext.recyclables.add(it)
          poolContext.attach(it)
        }
        val distance = pointerTransform.previousDistance

        transformVector.set(
          handleRenderer.previewX(transformVector.destinationX, screenRect, drawRect),
          handleRenderer.previewY(transformVector.destinationY, screenRect, drawRect),
          rotation = handleRenderer.previewRotation(transformVector.destinationRotation, distance)
        )

        handleRenderer.reset()
      } else if (!event.isActionUp) {

        if (isRotating) {
          event.primary.setOverridePoint(anchorX, anchorY)
        }
        if (isScaling) {
          val pointerTransform = event.primary.transformDiff
          // The box grows on both sides of the center, hence the doubled difference: a start width
          // of 300 and a diff of 40 give 380. It never drops below the drawer padding in screen
          // units.
          val newSize = dragVector.destinationWidth + ScaleUtils.getScaleDiff(pointerTransform, anchorX, anchorY) * 2f
          val minSize = textDrawer.padding * obtainScaleOf(imageToScreenUITransformation)
          spriteVector.destinationWidth = newSize.coerceAtLeast(minSize)
          textSettings.updateWidth(spriteVector.width)

          pointerTransform.recycle()
          // Refits the text size to the width just stored.
          updateTextScale()
        } else {

          // Each move starts again from the gesture-start vector, then applies the pointer's
          // translation and pinch scale.
          spriteVector.setSource(transformVector.x, transformVector.y, transformVector.width, transformVector.height, transformVector.rotation)
          val pointerTransform = event.primary.transformDiff.also {
            poolContext.recyclables.add(it)
            poolContext.attach(it)
          }
          spriteVector.translate(pointerTransform.xDiff, pointerTransform.yDiff)
          spriteVector.destinationWidth = spriteVector.destinationWidth * pointerTransform.scale
          spriteVector.destinationHeight = spriteVector.destinationHeight * pointerTransform.scale

          // Rotation snapping gets the multi-touch-or-rotate-handle flag as its third argument.
          spriteVector.destinationRotation =
            handleRenderer.snapRotation(
              spriteVector.destinationRotation + pointerTransform.angleDiff,
              pointerTransform.previousDistance,
              event.pointerCount > 1 || isRotating
            )
          spriteVector.setPosition(
            handleRenderer.snapX(spriteVector.destinationX, screenRect, drawRect),
            handleRenderer.snapY(spriteVector.destinationY, screenRect, drawRect)
          )

          // The center is clamped into the on-screen crop after snapping, so a snap cannot push it
          // outside.
          spriteVector.setPosition(
            NumberUtils.clamp(spriteVector.destinationX, screenRect.left, screenRect.right),
            NumberUtils.clamp(spriteVector.destinationY, screenRect.top, screenRect.bottom)
          )

          textSettings.setSpriteTransform(spriteVector.x, spriteVector.y, spriteVector.rotation, spriteVector.height)
          textSettings.updateWidth(spriteVector.width)
          if (handleRenderer.hasOffset()) {
            transformVector.translate(handleRenderer.getOffsetX(), handleRenderer.getOffsetY())
          }
        }
      } else {
        handleRenderer.reset()
      }
      render()
    }
    poolContext.recycle()
  }

  /**
   * The touch counts as a hit inside the sprite rect grown by 10 density units, tested in sprite
   * space through the sprite matrix joined with the screen transform.
   */
  override fun doRespondOnClick(event: PooledTouchEvent): Boolean {
    val c = GlContextHolder.obtain()
    val spriteRect = obtainSpriteDestinationRect(imageToScreenUITransformation).also {
      it.addMargin(uiDensity * 10)
      c.recyclables.add(it)
      c.attach(it)
    }
    val m = obtainSpriteMatrix().also {
      it.postConcat(imageToScreenUITransformation)
      c.recyclables.add(it)
      c.attach(it)
    }
    return event.isPointerInside(0, spriteRect, m).also {
      c.recycle()
    }
  }

  /**
   * Setup fails until the text config has been applied, and clears the size state so the first
   * refresh renders.
   */
  override fun glSetup(): Boolean {
    when {
      !textReady -> return false
      else -> {
        needsRedraw = false
        lastSize[0] = 0
        lastSize[1] = 0
        return true
      }
    }
  }

  override fun afterGlSetupDone() {
    // Snap renders the first texture synchronously, bypassing the refresh queue.
    refreshTexture(true)
  }

  override fun onRebound() {
    super.onRebound()

    // Clears the size and redraw state, so the next refresh renders unconditionally and is not
    // queued.
    needsRedraw = false
    lastSize[0] = 0
    lastSize[1] = 0

    render()
  }

  /**
   * Events are ignored until setup is done. Config, bounding-box and revert events rebuild the
   * texture; color, position, placement and edit-mode events only render.
   */
  override fun onStateChangeEvent(event: String) {
    if (isSetupDone) {
      when (event) {
        "TextLayerSettings.CONFIG" -> refreshTexture()
        "TextLayerSettings.BOUNDING_BOX" -> {
          refreshTexture()
        }
        "TextLayerSettings.STATE_REVERTED" -> refreshTexture()
        "TextLayerSettings.SpriteLayer.COLOR_FILTER",
        "TextLayerSettings.SpriteLayer.POSITION",
        "TextLayerSettings.SpriteLayer.PLACEMENT_INVALID",
        "TextLayerSettings.EDIT_MODE" -> render()
        else -> return
      }
    }
  }

  override fun onWorldTransformationChanged(showState: EditorShowState) {
    super.onWorldTransformationChanged(showState)
  }

  override fun setImageRect(rect: Rect) {
    // The transformation and cached image size are refreshed before the config is reapplied,
    // because placement and scaling read both.
    imageToScreenUITransformation = showState.displayTransformation()
    textStateHolder.invalidate()
    applyTextConfig()
  }

  companion object {
    @JvmField
    var outlineSupported = false

    /**
     * Chooses in refreshTexture, when the text or typeface changes, whether the width follows the
     * text (true) or the text size follows the width (false).
     */
    @JvmField
    var updateOnDraw = true

    @JvmField
    var backgroundColor = floatArrayOf(
      0x18 / 255f,
      0x18 / 255f,
      0x18 / 255f,
      1f)

    @JvmField
    var defaultSpriteSize: Float = 10.0f

    @JvmField
    var insetLeft = 0.05f

    @JvmField
    var insetTop = 0.05f

    @JvmField
    var insetRight = 0.05f

    @JvmField
    var insetBottom = 0.05f

    @JvmField
    var keepAspect = true

    @JvmField
    var freeRotation = true

    @JvmField
    var rotationSnapAngles = floatArrayOf(0.0f, 90.0f, 180.0f, 270.0f, 360.0f)

    @JvmField
    var fineAngles = floatArrayOf(0.0f, 45.0f, 90.0f, 135.0f, 180.0f, 225.0f, 270.0f, 315.0f, 360.0f)

    /**
     * Holds the same array object as fineAngles, so changing an element of one changes the other.
     */
    @JvmField
    var fineAngleSteps = fineAngles
  }
}
