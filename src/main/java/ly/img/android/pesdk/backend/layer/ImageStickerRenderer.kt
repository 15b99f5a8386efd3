/*
 * Renders a bitmap-based sticker as a GL layer, draws its frame and snapping guides on the UI
 * canvas, and turns touch gestures into sticker position, size and rotation. The sticker image is
 * decoded into a canvas texture whose pixel count follows the sticker's on-screen area.
 * BitmapCacheLoadTask runs either inline (headless setup or preview drawing) or as a background
 * task. When it finishes it posts setImageDimensionTask to the main thread, which places the
 * sticker and replays any refresh that was requested during loading. onDrawLayer draws the
 * texture, optionally masked by a segmentation mask from BackgroundMaskProcessor. The flags
 * isCacheLoading, isInitialTextureRendered and cachePixelSize are shared by these paths, and
 * glSetup and onRebound reset them.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.opengl.GLES30
import state.LayerRenderer
import geometry.GlContextHolder
import geometry.Matrix2
import geometry.MultiRect
import ui.handle.CornerElement
import ui.handle.CornerFrame
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.roundToLong
import ly.img.android.opengl.canvas.GlCanvasUtils
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BitmapLoader
import ly.img.android.pesdk.utils.NumberUtils
import ly.img.android.pesdk.utils.PooledTouchEvent
import ly.img.android.pesdk.utils.ScaleContext
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.pesdk.backend.opengl.programs.GlProgramStickerDraw
import app.request.OperationRequest
import app.rotation.RotationSnapGuide
import app.mask.segment.BackgroundMaskProcessor
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState
import textures.ChunkTexture
import textures.MaskTexture

/**
 * This Renderer is for stickers which are based on normal Bitmaps
 */
open class ImageStickerRenderer(stateHandler: StateHandler, protected val settings: ImageStickerLayerSettings) : VideoSpriteLayer(stateHandler, settings), LayerRenderer {

  /**
   * These statics are shared by all instances; the snapping values are handed to each renderer's
   * snappingHelper when it is constructed, so changes reach only renderers created afterwards.
   */
  companion object {
    /** The minimum pixel count of the cached sprite bitmap. */
    @JvmField
    var CACHE_THRESHOLD: Long = 128 * 128


    /**
     * The snapping range in dp.
     */
    @JvmField
    var SNAP_RANGE_IN_DP = 10f

    /**
     * Fractions passed as the edge paddings of RotationSnapGuide.
     */
    @JvmStatic
    var SNAP_PADDING_TOP = 0.05f
    @JvmStatic
    var SNAP_PADDING_LEFT = 0.05f
    @JvmStatic
    var SNAP_PADDING_RIGHT = 0.05f
    @JvmStatic
    var SNAP_PADDING_BOTTOM = 0.05f
    @JvmStatic
    var SNAP_TO_VERTICAL_CENTER = true
    @JvmStatic
    var SNAP_TO_HORIZONTAL_CENTER = true

    /**
     * Sorted rotation snap points (from low to high) used by the snapping helper.
     */
    @JvmField
    var SORTED_ROTATION_SNAP_POINTS_90 = floatArrayOf(0f, 90f, 180f, 270f, 360f)
    @JvmField
    var SORTED_ROTATION_SNAP_POINTS_45 = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

    /**
     * Defaults to the 45-degree set; reassign to SORTED_ROTATION_SNAP_POINTS_90 before a renderer
     * is constructed to snap only at right angles.
     */
    @JvmField
    var SORTED_ROTATION_SNAP_POINTS = SORTED_ROTATION_SNAP_POINTS_45

    /**
     * Target length of the shorter side of the bitmap sent to segmentation; see fitScale.
     */
    val MASK_SIZE_IN_PIXEL = 256
    /**
     * RGBA components in the 0..1 range passed to the sticker program as its background color.
     */
    private val OUTSIDE_COLOR_RGBA = floatArrayOf(24f / 255, 24f / 255, 24f / 255, 1f)
  }

  /**
   * The identity hash gives each renderer instance its own load-task id.
   */
  protected open val renderTaskID: String = "StickerRenderer" + System.identityHashCode(this)

  /**
   * Created in glSetup; internalLoadBitmapCache returns false until then, so loads requested
   * earlier are ignored.
   */
  protected open lateinit var glTexture: ChunkTexture
  protected lateinit var glLayerRect: GlLayerRect
  protected lateinit var glProgramSticker: GlProgramStickerDraw

  /**
   * Created in glSetup with a placeholder bitmap; the mask callback later uploads the real mask
   * into it.
   */
  private lateinit var maskTexture: MaskTexture
  /**
   * Set from the config's isTemporary flag; cleared only after a segmentation bitmap has been
   * decoded and handed to the processor.
   */
  private var segmentationNeedUpdate: Boolean = false
  private val segmentationHelper = BackgroundMaskProcessor().apply {
    // A created mask is uploaded and marks background removal as supported; any other outcome
    // marks it unsupported. The processor is released in both cases.
    maskCallback = { mask, initialCreated ->
      if (initialCreated) {
        maskTexture.setBitmap(mask)
        settings.bgRemovalSupport = BackgroundRemovalState.SupportState.YES
      } else {
        settings.bgRemovalSupport = BackgroundRemovalState.SupportState.NO
      }
      release()
    }
  }

  /**
   * Source size of the sprite image, written by setSourceSize from the load task; it stays 0 until
   * the first load.
   */
  protected open var spriteWidth: Int = 0

  protected open var spriteHeight: Int = 0

  /**
   * startPos holds the gesture's start state with snapping already applied; formatPos is rebuilt
   * from it on every move.
   */
  protected var startPos: ScaleContext = ScaleContext()
  protected var formatPos: ScaleContext = ScaleContext()

  /**
   * True from the moment internalLoadBitmapCache starts a load until finishLoading; while it is
   * set, async loads are refused and refresh only sets wantRefresh.
   */
  protected var isCacheLoading = false
  protected var isInitialTextureRendered = false

  /**
   * -1 means no cache, which defeats the size-threshold check so the next load always runs;
   * loadCachePixelSize is the value the load task reads.
   */
  protected var cachePixelSize = -1L
  protected var loadCachePixelSize = -1L


  /**
   * Set when a gesture starts on a corner handle; the touch point is then pinned to the sprite
   * center so the drag scales and rotates around it.
   */
  protected var startMotionWithFixedCenterPoint: Boolean = false
  protected var fixedCenterPointX: Float = 0f
  protected var fixedCenterPointY: Float = 0f

  /**
   * Upper clamp for cache sizes; the load task sets it to the source pixel count for raster images
   * and leaves it unbounded for vector images.
   */
  protected var maxCachePixelSize = Long.MAX_VALUE

  /**
   * On-screen area of the sprite in pixels, e.g. a 300x200 screen rect gives 60000. Returns 0
   * while imageRect is empty, and internalLoadBitmapCache treats 0 as "do not load".
   */
  private fun calculateCachePixelSize(): Long {
    return if (imageRect.width() > 0 && imageRect.height() > 0) {
      val transformedImageRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
      val pixelSize = (transformedImageRect.width() * transformedImageRect.height()).roundToLong()
      transformedImageRect.recycle()
      pixelSize
    } else 0
  }


  /**
   * Volatile because refresh may set it while a load runs, and setImageDimensionTask reads and
   * clears it on the main thread.
   */
  @Volatile
  protected var wantRefresh = false


  /**
   * Builds a rect with the sprite's aspect, sized against the vector's baseSize, and centered on
   * the origin so sprite matrices can place it. The sizes are floored at 1 so the aspect stays
   * defined before the first load. The caller must recycle the result.
   */
  protected fun obtainSpriteDestinationRect(transformation: Matrix2): MultiRect {
    val vector = obtainSpriteVector(transformation)
    val rect = MultiRect.generateCenteredRect(spriteWidth.toDouble().coerceAtLeast(1.0),
        spriteHeight.toDouble().coerceAtLeast(1.0),
        vector.baseSize.toDouble(), vector.baseSize.toDouble())
    rect.offset(-rect.centerX(), -rect.centerY())
    vector.recycle()
    return rect
  }

  protected val imageRect: Rect = Rect()

  /**
   * Sprite placement in image coordinates: translate to the center, mirror about the center if
   * flipped, then rotate about the center. Pair it with obtainSpriteDestinationRect and recycle
   * the result.
   */
  protected fun obtainSpriteMatrix(): Matrix2 {
    val vector = obtainSpriteVector(null)
    val matrix = Matrix2.obtain()
    matrix.postTranslate(vector.centerX, vector.centerY)
    if (settings.isFlipped) {
      matrix.postScale(-1F, 1F, vector.centerX, vector.centerY)
    }
    matrix.postRotate(vector.rotation, vector.centerX, vector.centerY)
    vector.recycle()
    return matrix
  }

  /**
   * Screen-space bounds of the sprite. Both extents are sized from destinationWidth, and with
   * includeRotation false the rect stays unrotated (used for the snapping guides). The caller must
   * recycle the result.
   */
  protected fun obtainSpriteScreenBounds(includeRotation: Boolean = true): MultiRect {
    val vector = obtainSpriteVector(imageToScreenUITransformation)
    val rect = MultiRect.generateCenteredRect(spriteWidth.toDouble(), spriteHeight.toDouble(), vector.destinationWidth.toDouble(), vector.destinationWidth.toDouble())
    rect.offset(-rect.centerX(), -rect.centerY())
    val matrix = Matrix2.obtain()
    matrix.postTranslate(vector.destinationX, vector.destinationY)
    if (settings.isFlipped) {
      matrix.postScale(-1F, 1F, vector.destinationX, vector.destinationY)
    }
    if (includeRotation) {
      matrix.postRotate(vector.destinationRotation, vector.destinationX, vector.destinationY)
    }
    matrix.mapRect(rect)
    matrix.recycle()
    vector.recycle()
    return rect
  }

  /**
   * Pooled ScaleContext carrying the sprite's position, square scaled size and rotation; a null
   * transformation keeps image coordinates. The caller must recycle it.
   */
  protected fun obtainSpriteVector(transformation: Matrix2?): ScaleContext {
    val vector = ScaleContext.obtain()
    vector.setTransformation(transformation, imageRect.width(), imageRect.height())
    vector.setSource(settings.getPositionX(), settings.getPositionY(), settings.scaledSize, settings.scaledSize, settings.getRotation())
    return vector
  }


  /**
   * Executed inline with run() for direct draws, or with start() otherwise; see
   * internalLoadBitmapCache.
   */
  protected open val loadPictureCacheTask: ThreadUtils.Task = BitmapCacheLoadTask()

  /**
   * Draws only after a texture has been rendered. Otherwise it marks the frame incomplete and,
   * outside preview, posts invalidateCache so a load is started from the main thread.
   */
  override fun onDrawLayer(requested: OperationRequest) {
    if (isInitialTextureRendered) {
      val transformation = requested.getTransformation()
      val viewRect = requested.region
      val matrix = obtainSpriteMatrix()
      matrix.postConcat(transformation)
      val transformedImageRect = obtainSpriteDestinationRect(transformation)
      glLayerRect.setShape(transformedImageRect, matrix, viewRect)

      // Crop rect in the coordinates of the requested transformation; it is normalized against the
      // view below for the shader.
      val cropRect = showState.transformCrop(requested.getTransformation(), MultiRect.obtain())
      glLayerRect.setTextureRect(transformedImageRect, matrix, cropRect)

      matrix.recycle()
      // For example, a crop spanning x 100..500 in a 1000-wide view gives centerX 0.3 and
      // widthInView 0.4.
      val centerXInView = cropRect.centerX() / viewRect.width()
      val centerYInView = cropRect.centerY() / viewRect.height()
      val widthInView = cropRect.width() / viewRect.width()
      val heightInView = cropRect.height() / viewRect.height()
      val zoom = requested.effectiveScale
      transformedImageRect.recycle()
      cropRect.recycle()

      // In preview the texture is reloaded inline at the current zoomed size; the threshold in
      // internalLoadBitmapCache skips reloads for small size changes.
      if (requested.isPreviewMode()) {
        val transformedImageRect = obtainSpriteDestinationRect(transformation)
        loadBitmapCacheSync((transformedImageRect.width() * transformedImageRect.height()).roundToLong())
        transformedImageRect.recycle()
      }

      // A canvas texture that is not ready yet makes the draw incomplete and clears the rendered
      // flag, so the next draw takes the not-rendered path.
      if (glTexture is GlCanvasTexture && !(glTexture as GlCanvasTexture).isReady()) {
        flagAsIncomplete()
        isInitialTextureRendered = false
      } else {
        GlCanvasUtils.drawTexture(glProgramSticker, glTexture.textureId)
        glLayerRect.apply {
          enable(glProgramSticker)
          // The mask is applied only when the mask texture has more than one layer, removal is
          // requested, and support has been confirmed as YES.
          val isSegmentMaskingEnabled = maskTexture.layerCount() > 1 && settings.removeBackground && settings.bgRemovalSupport == BackgroundRemovalState.SupportState.YES

          glProgramSticker.apply {
            setMaskTexture(maskTexture)
            setSegmentationMode(if(isSegmentMaskingEnabled){ 1 } else{ 0 })
            setTexture(glTexture)
            setAspectRatio(settings.getAspectRatio())
            setBackgroundColor(OUTSIDE_COLOR_RGBA)
            setScale(zoom)
            setCrop(centerXInView, centerYInView, widthInView, heightInView)
          }
          draw()
          disable()
        }
      }
      // Outside preview, invalidateCache is posted so the cache is reloaded at the on-screen size.
      if (!requested.isPreviewMode()) {
        invalidateCache.post()
      }
    } else {
      if (!requested.isPreviewMode()) {
        invalidateCache.post()
      }
      flagAsIncomplete()
    }
  }


  /**
   * Runs from init and after every finished load, but only once imageRect is known and a texture
   * exists. Unless the crop is locked, it centers the sticker in the crop at rotation 0 with a
   * width of 0.75 of the crop's shorter side (for an 800x600 crop, 450), and mirrors it if the
   * image is horizontally flipped.
   */
  protected fun setImageDimensions() {
    if (imageRect.width() != 0 && isInitialTextureRendered) {
      if (!settings.isCropLocked) {
        val vector = obtainSpriteVector(imageToScreenUITransformation)
        val cropRect = showState.transformCrop(imageToScreenUITransformation, MultiRect.obtain())
        vector.set(cropRect.centerX(), cropRect.centerY(), Math.min(cropRect.width(), cropRect.height()) * 0.75f, 0f)
        cropRect.recycle()
        settings.configureSticker(vector.x, vector.y, vector.rotation, vector.width)
        vector.recycle()
        val transform = stateHandler.getStateModel(TransformSettings::class.java)
        if (transform.isHorizontalFlipped) {
          settings.flipHorizontal()
        }
      }
      render()
    }
  }

  /**
   * Called from the load task; it stores the aspect for serialization and requests a render.
   */
  protected fun setSourceSize(width: Int, height: Int) {
    spriteWidth = width
    spriteHeight = height
    settings.serializeAspect = width.toDouble() / height
    render()
  }


  /**
   * While a load runs, the request is deferred through wantRefresh. Otherwise the cached size is
   * forgotten so the next async load is not skipped by the threshold.
   */
  protected open fun refresh() {
    if (isCacheLoading) {
      wantRefresh = true
    } else {
      cachePixelSize = -1L
      isCacheLoading = false
      loadBitmapCacheAsync()
    }
  }

  /**
   * Also clears isCacheLoading, so the inline load runs even if a background load is flagged;
   * returns whether a load was started.
   */
  protected open fun refreshSync(): Boolean {
    cachePixelSize = -1L
    isCacheLoading = false
    return loadBitmapCacheSync()
  }



  /**
   * Refuses zero sizes, a missing texture, and async requests while loading. The size is clamped
   * to CACHE_THRESHOLD..maxCachePixelSize, and the load is skipped when it differs from the
   * current cache by less than the threshold. Example: a 1000x500 texture has 1002*502-500000 =
   * 3004 border pixels, raised to 16384.
   */
  protected open fun internalLoadBitmapCache(toLoadPixelSize: Long, directDraw: Boolean): Boolean {
    if (toLoadPixelSize == 0L) {
      return false
    }
    if (!this::glTexture.isInitialized) {
      return false
    }
    if (isCacheLoading && !directDraw) {
      return false
    }


    val cachePixelSize = NumberUtils.clamp(toLoadPixelSize, CACHE_THRESHOLD, maxCachePixelSize)
    // Reload only when the size differs by more than the texture border pixels (at least CACHE_THRESHOLD).
    val threshold = glTexture.let { ((it.width + 2L) * (it.height + 2L) - it.width * it.height).coerceAtLeast(CACHE_THRESHOLD) }
    if (isInitialTextureRendered && this.cachePixelSize >= 0 && Math.abs(cachePixelSize - this.cachePixelSize) < threshold) {
      return false
    }


    // These flags are set before the task starts so calls arriving during the load see it as busy.
    isCacheLoading = true
    loadCachePixelSize = cachePixelSize
    this.cachePixelSize = cachePixelSize
    if (directDraw) {
      loadPictureCacheTask.run()
    } else {
      loadPictureCacheTask.start()
    }
    return true
  }

  /**
   * The default size is recomputed from the current screen transformation on each call.
   */
  protected open fun loadBitmapCacheAsync(toLoadPixelSize: Long = calculateCachePixelSize()): Boolean {
    return internalLoadBitmapCache(toLoadPixelSize, false)
  }

  protected open fun loadBitmapCacheSync(toLoadPixelSize: Long = calculateCachePixelSize()): Boolean {
    return internalLoadBitmapCache(toLoadPixelSize, true)
  }

  /**
   * Decodes the current sticker image into the canvas texture, optionally starts segmentation,
   * then hands back to the main thread.
   */
  protected inner class BitmapCacheLoadTask : ThreadUtils.Task(renderTaskID) {
    private var imageSource: ImageStickerAsset? = null
    /**
     * Bitmap filtering smooths the stretch of the decoded bitmap onto the texture.
     */
    private val paint: Paint = Paint().apply {
      isAntiAlias = false
      isFilterBitmap = true
    }
    private val lock = ReentrantLock()



    /**
     * Returns min(shorter side / 256, 1), so dividing by it keeps images whose shorter side is at
     * least 256 and enlarges smaller ones. Example: 128x64 gives 64/256 = 0.25, so the
     * segmentation bitmap is 512x256; 1024x768 gives 1 and stays unchanged.
     */
    private fun fitScale(originalWidth: Float, originalHeight: Float): Float{
      return when {
        originalWidth / originalHeight < 1 -> {
          originalWidth / MASK_SIZE_IN_PIXEL
        }
        else -> {
          originalHeight / MASK_SIZE_IN_PIXEL
        }
      }.coerceAtMost(1f)
    }



    /**
     * Chooses texture dimensions whose product is about the cache size, keeping the source aspect
     * and capping each side at 2048. Example: cache 40000 and aspect 4 give 400x100.
     */
    @Synchronized
    fun drawBitmapToCache() {
      // Only canvas textures can be filled here; for other texture types the method does nothing.
      val canvasTexture = glTexture as? GlCanvasTexture ?: return
      val cacheSize = loadCachePixelSize.coerceAtLeast(CACHE_THRESHOLD)
      val currentImageSource = this.imageSource
      if (currentImageSource == null) {
        flagAsIncomplete()
        return
      }

      val imageSource = currentImageSource.imageSource
      imageSource.context = stateHandler.context

      val size = imageSource.size
      val origWidth = size.width
      val origHeight = size.height

      setSourceSize(origWidth, origHeight)
      // For raster images, later loads are capped at the source pixel count; vector images may
      // load at any size.
      maxCachePixelSize = if (imageSource.isVector) {
        Long.MAX_VALUE
      } else {
        Math.ceil((origWidth * origHeight).toDouble()).toLong()
      }
      val aspect = origWidth.toDouble() / origHeight
      val width = Math.sqrt(cacheSize * aspect).toInt().coerceAtMost(2048)
      val height = Math.sqrt(cacheSize / aspect).toInt().coerceAtMost(2048)

      val bitmap = imageSource.getBitmap(width, height, true)
      if (bitmap == null) {
        flagAsIncomplete()
        return
      }

      // Segmentation uses a separate decode at the fitScale size. The flag is cleared only if that
      // decode succeeds, so a failed decode is retried on the next load.
      if(segmentationNeedUpdate){
        val fitScale = fitScale(origWidth.toFloat(),origHeight.toFloat())
        val scaledWidth = (origWidth / fitScale).toInt()
        val scaledHeight = (origHeight / fitScale).toInt()

        val bitmap = imageSource.getBitmap(scaledWidth,scaledHeight,true)
        if(bitmap !== null) {
          segmentationNeedUpdate = false
          segmentationHelper.segmentBitmap(!isHeadlessRenderer){ bitmap }
        }
      }

      // The canvas is cleared, the bitmap is stretched over the whole texture and then recycled;
      // the finally block releases the canvas even if drawing throws. A null canvas leaves the
      // load marked unsuccessful.
      canvasTexture.setSize(width, height)
      var wasRenderingSuccessful = false
      canvasTexture.getCanvas()?.let { canvas ->
        wasRenderingSuccessful = try {
          canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
          val destRect = MultiRect.obtain(0, 0, width, height)
          canvas.drawBitmap(bitmap, null, destRect, paint)
          destRect.recycle()
          bitmap.recycle()
          true
        } finally {
          canvasTexture.release()
        }
      }

      if (!wasRenderingSuccessful) {
        flagAsIncomplete()
      }
      // The rendered flag always reflects the outcome of the latest load.
      isInitialTextureRendered = wasRenderingSuccessful
    }

    /**
     * The loading flag is cleared before the main-thread task runs, so a refresh replayed there
     * can start a new load.
     */
    fun finishLoading() {
      isCacheLoading = false
      ThreadUtils.runOnMainThread(setImageDimensionTask)
      render()
    }

    /**
     * The lock and the synchronized method serialize loads: snapshot the config, draw it, then
     * finish.
     */
    @Synchronized
    override fun run() {
      lock.withLock {
        imageSource = settings.getCurrentConfig()
        drawBitmapToCache()
        finishLoading()
      }
    }
  }

  /**
   * The layer listens to its settings only while it is attached to the UI.
   */
  override fun onAttachedToUI(stateHandler: StateHandler) {
    super.onAttachedToUI(stateHandler)
    settings.addChangeListener(this)
  }

  override fun onDetachedFromUI(stateHandler: StateHandler) {
    super.onDetachedFromUI(stateHandler)
    settings.removeCallback(this)
  }

  /**
   * Maps the first touch point into sprite-local coordinates with the inverse sprite matrix, then
   * tests it against the centered destination rect enlarged by 10 density-scaled pixels.
   */
  protected fun isInBitmap(event: PooledTouchEvent): Boolean {
    val spriteMatrix = obtainSpriteMatrix()
    val invSpriteTransform = spriteMatrix.createInverted()
    val points = event.getPointAt(0)
    invSpriteTransform.mapPoints(points)
    invSpriteTransform.recycle()
    spriteMatrix.recycle()
    val vDest = obtainSpriteDestinationRect(imageToScreenUITransformation)
    vDest.addMargin(10 * uiDensity)
    val contains = vDest.contains(points[0], points[1])
    vDest.recycle()
    return contains
  }

  /**
   * A hit toggles edit mode and reloads only when the sticker is focused and edit mode is
   * available; the hit result is returned either way.
   */
  override fun doRespondOnClick(event: PooledTouchEvent): Boolean {
    val inBitmap = isInBitmap(event)
    if (inBitmap) {
      if (settings.hasFocus && settings.isEditModeAvailable()) {
        settings.toggleEditMode()
        refresh()
      }
    }
    return inBitmap
  }


  /**
   * A new GL context starts without a cache, so all load state is reset. The 1x1 texture is
   * resized by the first load.
   */
  override fun glSetup(): Boolean {
    isInitialTextureRendered = false
    isCacheLoading = false
    cachePixelSize = -1L

    glLayerRect = GlLayerRect()
    glTexture = GlCanvasTexture(1, 1)
    glTexture.setParameters(GLES30.GL_LINEAR, GLES30.GL_CLAMP_TO_EDGE)
    glProgramSticker = GlProgramStickerDraw()
    glProgramSticker.setBlending(true)
    maskTexture = MaskTexture().apply { setPlaceholder(BitmapLoader.placeholderBitmap) }
    segmentationNeedUpdate = settings.getCurrentConfig().isTemporary
    // Headless rendering loads inline and reports whether it succeeded; otherwise the load is
    // queued and setup reports true.
    return if (isHeadlessRenderer) {
      refreshSync()
    } else {
      refresh()
      true
    }
  }


  /**
   * Syncs the corner frame with the sprite's current screen center, rotation and destination size
   * before it is drawn or hit-tested.
   */
  protected fun updateUIElements() {
    val spriteVector = ScaleContext.obtain()
    spriteVector.setTransformation(imageToScreenUITransformation, imageRect.width(), imageRect.height())
    spriteVector.setSource(settings.getPositionX(), settings.getPositionY(), settings.scaledSize, settings.scaledSize, settings.getRotation())
    boundingBoxUIElement.setTransformation(imageToScreenUITransformation)
    boundingBoxUIElement.setCenter(spriteVector.centerX, spriteVector.centerY)
    boundingBoxUIElement.setRotation(spriteVector.rotation)
    val transformedImageRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
    boundingBoxUIElement.setSize(transformedImageRect.width(), transformedImageRect.height())
    transformedImageRect.recycle()
    spriteVector.recycle()

  }

  /**
   * Until this sets a non-empty rect, calculateCachePixelSize returns 0 and setImageDimensions
   * does nothing.
   */
  override fun setImageRect(rect: Rect) {
    imageRect.set(rect)
  }

  override fun isRelativeToCrop(): Boolean {
    return false
  }


  /**
   * Posted by finishLoading; it places the sticker and then replays a refresh that arrived while
   * the load was running.
   */
  protected val setImageDimensionTask: ThreadUtils.RunOnMainTask = object : ThreadUtils.RunOnMainTask() {
    override fun run() {
      setImageDimensions()
      if (wantRefresh) {
        wantRefresh = false
        refresh()
      }
    }
  }

  /**
   * Keeps reposting itself and rendering until a texture has been rendered. Each pass requests an
   * async load, which is refused while one is already running.
   */
  protected val invalidateCache: ThreadUtils.RunOnMainTask = object : ThreadUtils.RunOnMainTask() {
    override fun run() {
      loadBitmapCacheAsync()
      if (!isInitialTextureRendered) {
        ThreadUtils.runOnMainThread(this)
        render()
      }
    }
  }


  /**
   * Built from the companion settings as they are at construction time.
   */
  protected open val snappingHelper: RotationSnapGuide =
          RotationSnapGuide(SNAP_RANGE_IN_DP,
                            SNAP_PADDING_LEFT,
                            SNAP_PADDING_TOP,
                            SNAP_PADDING_RIGHT,
                            SNAP_PADDING_BOTTOM,
                            SNAP_TO_HORIZONTAL_CENTER,
                            SNAP_TO_VERTICAL_CENTER,
                            SORTED_ROTATION_SNAP_POINTS, stateHandler)


  protected val boundingBoxUIElement = CornerFrame()
  protected var uiPaint: Paint? = Paint().apply {
    alpha = 255
    isFilterBitmap = true
    isAntiAlias = true
  }


  /**
   * Placement is posted to the main thread, and the image source is invalidated so the first load
   * reads it fresh.
   */
  init {
    willDrawUi = true
    object : ThreadUtils.RunOnMainTask() {
      override fun run() {
        setImageDimensions()
      }
    }.post()

    settings.getCurrentConfig().imageSource.invalidate()
    render()
  }

  /**
   * Pooled rects and vectors are registered on the holder and freed together by holder.recycle().
   * The guides receive both the unrotated and the rotated bounds plus the crop rect.
   */
  override fun onDrawUI(canvas: Canvas) {
    super.onDrawUI(canvas)
    if (settings.isUiVisible) {

      val holder = GlContextHolder.obtain()

      val snappingHelper = snappingHelper
      val spriteScreenBounds = obtainSpriteScreenBounds(false)
      holder.recyclables.add(spriteScreenBounds)
      holder.attach(spriteScreenBounds)

      val spriteVector = obtainSpriteVector(imageToScreenUITransformation)
      holder.recyclables.add(spriteVector)
      holder.attach(spriteVector)

      val finalSpriteBounds = obtainSpriteScreenBounds(true)
      holder.recyclables.add(finalSpriteBounds)
      holder.attach(finalSpriteBounds)


      val painCropRect = showState.transformCrop(imageToScreenUITransformation, MultiRect.obtainIn(holder))
      snappingHelper.draw(canvas, spriteVector, spriteScreenBounds, finalSpriteBounds, painCropRect)


      holder.recycle()

      updateUIElements()
      boundingBoxUIElement.draw(canvas)
    }
  }

  /**
   * React on motion events (e.g. touch events)
   *
   * @param event The MotionEvent where we get to know where the user "touches/clicks/drags" his finger/mouse on the screen
   */
  override fun onMotionEvent(event: PooledTouchEvent) {
    // The first event of a gesture records the snapped start state, each move rebuilds the sticker
    // from that start plus transformDiff, and the final up event resets snapping.
    val holder = GlContextHolder.obtain()
    if (isMovable) {
      updateUIElements()

      startPos.setTransformation(imageToScreenUITransformation, imageRect.width(), imageRect.height())
      formatPos.setTransformation(imageToScreenUITransformation, imageRect.width(), imageRect.height())

      val spriteRect = obtainSpriteScreenBounds()
      holder.recyclables.add(spriteRect)
      holder.attach(spriteRect)

      val imageScreenRect = showState.transformCrop(imageToScreenUITransformation, MultiRect.obtainIn(holder))

      if (event.isHistoryCaptured) {
        startPos.setSource(settings.getPositionX(), settings.getPositionY(), settings.scaledSize, settings.scaledSize, settings.getRotation())
        val points = event.primary.getPointAt(0)
        // A hit on a corner handle pins the primary touch to the sprite center for the rest of the
        // gesture.
        startMotionWithFixedCenterPoint = (boundingBoxUIElement.getSpriteHit(points) is CornerElement)
        if (startMotionWithFixedCenterPoint) {
          fixedCenterPointX = startPos.destinationX
          fixedCenterPointY = startPos.destinationY
          event.primary.setOverridePoint(fixedCenterPointX, fixedCenterPointY)
        }
        val transform = event.primary.transformDiff
        holder.recyclables.add(transform)
        holder.attach(transform)
        val previousDistance = transform.previousDistance
        // Starting from the snapping preview makes the gesture begin from the position currently
        // displayed, not the raw setting.
        startPos.set(snappingHelper.previewX(startPos.destinationX, imageScreenRect, spriteRect), snappingHelper.previewY(startPos.destinationY, imageScreenRect, spriteRect), rotation = snappingHelper.previewRotation(startPos.destinationRotation, previousDistance))
        snappingHelper.reset()
      } else if (!event.isActionUp) {
        if (startMotionWithFixedCenterPoint) {
          event.primary.setOverridePoint(fixedCenterPointX, fixedCenterPointY)
        }

        // Rebuilt from startPos on each move, so transformDiff is applied to the gesture's start
        // state rather than accumulating on previous moves.
        formatPos.set(startPos.destinationX, startPos.destinationY, startPos.destinationWidth, startPos.destinationRotation)

        val transform = event.primary.transformDiff
        holder.recyclables.add(transform)
        holder.attach(transform)
        formatPos.translate(transform.xDiff, transform.yDiff)
        formatPos.destinationRotation = formatPos.destinationRotation + transform.angleDiff
        formatPos.destinationWidth = formatPos.destinationWidth * transform.scale
        // The last argument is true for multi-finger gestures or corner-handle drags.
        formatPos.destinationRotation = snappingHelper.snapRotation(formatPos.destinationRotation, transform.previousDistance, event.pointerCount > 1 || startMotionWithFixedCenterPoint)
        formatPos.setPosition(snappingHelper.snapX(formatPos.destinationX, imageScreenRect, spriteRect), snappingHelper.snapY(formatPos.destinationY, imageScreenRect, spriteRect))
        // After snapping, the center is clamped into the crop rect, so the sticker center stays
        // within the image crop.
        formatPos.setPosition(NumberUtils.clamp(formatPos.destinationX, imageScreenRect.left, imageScreenRect.right), NumberUtils.clamp(formatPos.destinationY, imageScreenRect.top, imageScreenRect.bottom))

        settings.configureSticker(formatPos.x, formatPos.y, formatPos.rotation, formatPos.width)
        // Any snapping offset is moved into startPos so later moves continue from the snapped
        // position.
        if (snappingHelper.hasOffset()) {
          startPos.translate(snappingHelper.getOffsetX(), snappingHelper.getOffsetY())
        }
      } else {
        snappingHelper.reset()
      }
    }

    holder.recycle()
    render()
  }

  /**
   * The texture may be gone after rebinding, so the load state is reset as in glSetup.
   */
  override fun onRebound() {
    super.onRebound()
    isInitialTextureRendered = false
    isCacheLoading = false
    cachePixelSize = -1L
    render()
  }

  override fun onWorldTransformationChanged(showState: EditorShowState) {
    super.onWorldTransformationChanged(showState)
  }

  /**
   * A new config invalidates the image, resets background removal to UNKNOWN and off, and reloads.
   * The listed sprite events only trigger a render; all other events are ignored.
   */
  override fun onStateChangeEvent(event: String) {
    when (event) {
      "ImageStickerLayerSettings.STATE_REVERTED" -> {

        refresh()

        render()
        return
      }
      "ImageStickerLayerSettings.CONFIG" -> {
        settings.getCurrentConfig().imageSource.invalidate()
        segmentationNeedUpdate = settings.getCurrentConfig().isTemporary
        settings.bgRemovalSupport = BackgroundRemovalState.SupportState.UNKNOWN
        settings.removeBackground = false
        refresh()
        return
      }
      "ImageStickerLayerSettings.SpriteLayer.POSITION",
      "ImageStickerLayerSettings.EDIT_MODE",
      "ImageStickerLayerSettings.SpriteLayer.COLOR_FILTER",
      "ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID",
      "ImageStickerLayerSettings.REMOVE_BACKGROUND" -> {
      }
      else -> return
    }
    render()
  }

}
