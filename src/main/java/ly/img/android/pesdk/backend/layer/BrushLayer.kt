package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import android.opengl.GLES20
import android.view.MotionEvent
import android.widget.Toast
import app.AppContext
import brush.BrushPathRenderer
import debug.GlDebug
import brush.Painting
import brushmodel.BrushChunk
import geometry.Matrix2
import geometry.MultiRect
import geometry.Rects
import ly.img.android.opengl.canvas.GlCanvas
import ly.img.android.opengl.canvas.GlScissor
import ly.img.android.opengl.canvas.GlShape
import ly.img.android.pesdk.backend.layer.base.GlDrawLayer
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.PooledTouchEvent
import ly.img.android.pesdk.utils.RectMapper
import programs.GlProgramShapeDraw
import app.request.OperationRequest
import resources.BrushStrings
import textures.ChunkTexture
import textures.GlTexture
import kotlin.math.roundToInt

/**
 * This layer used to create a brush layer which handles the
 * operation of the logics for the brush drawing which holds painting model.
 *
 * @param stateHandler It takes the [StateHandler] as parameter to handle the state settings of the
 * brush drawing.
 * @param brushSettings It takes the [BrushSettings] as parameter to deal with the brush drawing model.
 */
@Suppress("DEPRECATION")
open class BrushLayer(stateHandler: StateHandler, private val brushSettings: BrushSettings)
  : GlDrawLayer(stateHandler), Painting.Listener {
  /**
   * Reused on every motion event so reading the touch point allocates nothing.
   */
  private val touchPoint = floatArrayOf(0.0F, 0.0F)
  private var glReady = false

  private var toastNotified = false

  private fun canPaint(): Boolean {
    return true
  }

  private var isPainting = false
  /**
   * One-slot array so collectGlPath can hand back the remaining point budget; a negative value
   * means the budget ran out.
   */
  private val compressionId = intArrayOf(chunkPointLimit)

  private val transformSettings: TransformSettings by lazy {
    this.stateHandler.getStateModel(TransformSettings::class.java)
  }

  override fun isRelativeToCrop(): Boolean {
    return false
  }

  private var lastChanged: Int

  /**
   * The chunk list is read under its lock; with no chunks, lastChanged starts at -1.
   */
  init {
    painting.paintChunks.lock()
    lastChanged = painting.paintChunks.size - 1
    painting.paintChunks.unlock()
  }

  override fun onAttachedToUI(stateHandler: StateHandler) {
    super.onAttachedToUI(stateHandler)

    // Listen to the changes of the painting.
    painting.addListener(this)
  }

  override fun onDetachedFromUI(stateHandler: StateHandler) {
    painting.removeListener(this)
    super.onDetachedFromUI(stateHandler)
  }

  /**
   * Any two instances of the same class compare equal, whatever their settings.
   */
  override fun equals(other: Any?): Boolean {
    return other != null && javaClass == other.javaClass
  }

  override fun onMotionEvent(event: PooledTouchEvent) {
    if (!brushSettings.isInEditMode) return

    // A captured history marks the start of a gesture. Pending work is committed before the new
    // stroke so it does not merge into it.
    if (event.isHistoryCaptured) {

      if (!canPaint()) {
        if (!toastNotified) {
          Toast.makeText(AppContext.getContext(), BrushStrings.brushNotReady, Toast.LENGTH_SHORT).show()

          toastNotified = true
        }

        return
      } else {
        toastNotified = false
      }

      // Clear out unfinished Paintings.
      painting.commitPending()

      // Start stroke.
      painting.startStroke(brushSettings.getBrushConfig())

      isPainting = true
    }


    // Points are only taken between a stroke start and ACTION_UP.
    if (toastNotified || !isPainting) return

    // Add point.
    val currentPoint = event.getCurrentPoint(touchPoint)

    // Touch coordinates are mapped into image space. relativeImageContext is set in setImageRect,
    // which must run before the first event.
    val mappedTouchPoints = relativeImageContext.mapPoints(currentPoint)
    painting.addPoint(mappedTouchPoints)

    if (event.actionMasked == MotionEvent.ACTION_UP) {
      if (painting.hasActiveStroke()) {
        // Re-render at MotionEvent.ACTION_UP.
        requestRender()
      }

      // Stop stroke.
      isPainting = false
    }

    // Re-render.
    render()
  }

  protected val painting: Painting
    get() = brushSettings.painting

  override fun onWorldTransformationChanged(showState: EditorShowState) {
    super.onWorldTransformationChanged(showState)
  }

  override fun onPaintingChanged(painting: Painting) {
    render()
  }

  /**
   * A refresh of the painting to rerender the painting view and update its status.
   */
  open fun refreshPainting() {
    val painting = painting
    if (painting.commitPending()) {
      onChunksUpdated(painting)
    }
  }

  /**
   * Request a new render for the painting view.
   */
  open fun requestRender() {
    render()
  }

  override fun onChunkRemoved(painting: Painting, removedChunk: BrushChunk) {
    needsRedraw = true
    render()
    // Request a update render to handle the behavior of the drawing.
  }

  override fun onChunkAdded(painting: Painting, newChunk: BrushChunk) {
    // Request a update render to handle the behavior of the drawing.
    render()
  }

  override fun onChunksUpdated(painting: Painting) {
    val paintChunks = painting.paintChunks
    paintChunks.lock()
    // try/finally releases the lock even if reading the size throws.
    val size = try {
      paintChunks.size
    } finally {
      paintChunks.unlock()
    }


    // If the chunk count fell to or below the next chunk to draw, the drawn chunks no longer match
    // and the frame buffer is rebuilt.
    if (size <= chunkToDraw) {
      needsRedraw = true
    }
    render()
  }

  private lateinit var glDrawScissor: GlScissor
  private lateinit var glDisplayScissor: GlScissor
  private lateinit var shapeDrawProgram: GlProgramShapeDraw

  private lateinit var frameBufferTexture: GlTexture
  private lateinit var chunkBufferTexture: GlTexture

  private lateinit var imageShape: GlCanvas
  private lateinit var stageShape: GlShape

  private lateinit var relativeImageContext: RectMapper
  private lateinit var relativeBufferContext: RectMapper
  private val imageRect = Rects.obtain(0, 0, 0, 0)
  private var bufferWidth = -1
  private var bufferHeight = -1

  private fun updateBuffers(): Boolean {
    // Returns true only when the image size changed and the buffers were resized or created.
    if (bufferWidth == imageRect.width() && bufferHeight == imageRect.height()) {
      return false
    }
    bufferWidth = imageRect.width()
    bufferHeight = imageRect.height()
    // Aspect ratio of the image
    @Suppress("MagicNumber")
    val rel = bufferWidth.toFloat() / bufferHeight
    var w = imageRect.width()
    var h = imageRect.height()

    // Reduce pixel count to max
    if (w > ChunkTexture.maxSize) {
      w = ChunkTexture.maxSize.coerceAtMost(4096)
      h = (w / rel).roundToInt()
    }
    if (h > ChunkTexture.maxSize) {
      h = ChunkTexture.maxSize.coerceAtMost(4096)
      w = (h * rel).roundToInt()
    }

    val relativeRect = MultiRect.obtain(imageRect)
    // Scales the image rect to buffer size, e.g. 4096 / 10000 = 0.4096.
    relativeRect.scale(w.toFloat() / imageRect.width())
    val r = relativeRect.toRect()
    relativeRect.recycle()

    relativeBufferContext = RectMapper(r)

    // Both textures are always created together, so checking one covers both.
    if (::frameBufferTexture.isInitialized) {
      frameBufferTexture.setSize(w, h)
      chunkBufferTexture.setSize(w, h)
    } else {
      frameBufferTexture = GlTexture(w, h)
      frameBufferTexture.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)

      chunkBufferTexture = GlTexture(w, h)
      chunkBufferTexture.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
    }

    return true
  }

  @Suppress("ReturnCount")
  override fun glSetup(): Boolean {
    // No GL objects are created until the image rect has a size.
    if (imageRect.isEmpty) return false

    needsRedraw = true
    chunkToDraw = 0
    glDrawScissor = GlScissor()
    glDisplayScissor = GlScissor()
    shapeDrawProgram = GlProgramShapeDraw()

    val widthDifference = imageRect.width() - imageRect.width()
    alignedWidth = widthDifference + (8 - imageRect.width() % 8) % 8

    updateBuffers()

    // Width rounded up to a multiple of 8: 1001 becomes 1008, so scale is 1008 / 1001 ≈ 1.007. The
    // quad ends at x = 1 / scale, and the display shape, widened by alignedWidth, brings it back.
    val bufferPaddingRight = (imageRect.width() + alignedWidth).toFloat()
    val scale = bufferPaddingRight / imageRect.width()

    val texturePos: FloatArray = floatArrayOf(
      0F, 1F,
      0F, 0F,
      1F, 1F,
      1F, 0F
    )

    GlShape.scaleCoords(texturePos, 1F, 1F)

    quadMesh.setPolyToPoly(
      texturePos, 0,
      floatArrayOf(
        /*ST*/     0F, 0F,
        /*SB*/     0F, 1F,
        /*ET*/ 1F / scale, 0F,
        /*EB*/ 1F / scale, 1F
      ), 0, 4
    )

    paintChunkDrawer = BrushPathRenderer()
    paintChunkDrawer.setupForGl()

    imageShape = GlCanvas(false)
    stageShape = GlShape(true)

    glReady = true
    return true
  }

  private var chunkToDraw = 0

  protected fun invalidateChunks() {
    needsRedraw = true
  }

  private var needsRedraw = true

  private var commitedPixels = 0

  private var commitedOffset = 0.0F
  private lateinit var paintChunkDrawer: BrushPathRenderer

  override fun onDrawLayer(requested: OperationRequest) {
    // A buffer resize also forces a full redraw.
    needsRedraw = needsRedraw || updateBuffers()
    var isIncomplete = false

    glDrawScissor.begin()
    val commitedChunks = painting.paintChunks.lock()
    try {
      if (needsRedraw) {
        commitedOffset = 0F
        try {
          frameBufferTexture.activate(true, 0)

          // Restart drawing from the first chunk
          chunkToDraw = chunkToDraw.coerceAtMost(commitedChunks.size - 1)

          while (chunkToDraw > 0) {
            chunkToDraw--
          }
          chunkToDraw = chunkToDraw.coerceAtLeast(0)

          needsRedraw = false
        } catch (e: Exception) {
          e.printStackTrace()
        } finally {
          frameBufferTexture.deactivate()
        }
      }


      // Each pass gets a fresh point budget of chunkPointLimit.
      compressionId[0] = chunkPointLimit
      // Print all Chunks
      while (chunkToDraw < commitedChunks.size) {
        val brushChunk: BrushChunk = commitedChunks[chunkToDraw]

        paintChunkDrawer.setChunk(brushChunk, relativeBufferContext)

        // true only when a chunk starts fresh; a non-zero offset continues the chunk already in
        // the buffer.
        chunkBufferTexture.activate(commitedOffset == 0F)
        commitedOffset = paintChunkDrawer.collectGlPath(quadMesh, commitedOffset, compressionId)


        // Chunk fits into the point limit and more chunks follow
        if (compressionId[0] >= 0 && chunkToDraw < commitedChunks.size - 1) {
          commitedOffset = 0F
          chunkToDraw++
          commitedPixels += chunkPointLimit - compressionId[0]

          // Flush the chunk buffer into the frame buffer
          chunkBufferTexture.deactivate()
          try {

            frameBufferTexture.activate(false, 0)
            stageShape.enable(paintChunkDrawer.drawGl(chunkBufferTexture))
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            stageShape.disable()
          } catch (e: Exception) {
            e.printStackTrace()
          } finally {
            frameBufferTexture.deactivate()
          }

          continue
        }

        // Points used = limit minus what is left, e.g. 5000 - 1200 = 3800.
        commitedPixels += chunkPointLimit - compressionId[0]

        // End current chunk line
        chunkBufferTexture.deactivate()

        // Point limit hit, the rest is drawn in a further pass
        isIncomplete = compressionId[0] < 0
        break
      }

      val imageShapeRect = MultiRect.obtain(imageRect)
      imageShapeRect.right += alignedWidth.toFloat()
      // Print on Main Layer
      imageShape.setShape(imageShapeRect, requested.getTransformation(), requested.region)
      imageShapeRect.recycle()


      val screenRect = transformSettings.getCropRectTransformed(requested.getTransformation())
      glDisplayScissor.setScissor(screenRect, requested.region)
      screenRect.recycle()

      glDisplayScissor.begin()

      GlDebug.checkGlError()
      imageShape.enable(shapeDrawProgram)
      shapeDrawProgram.setTexture(frameBufferTexture)
      imageShape.draw()
      imageShape.disable()

      // If something is waiting to be commited
      if (commitedOffset != 0F) {
        // Display current uncomitted drawing
        imageShape.enable(paintChunkDrawer.drawGl(chunkBufferTexture))
        imageShape.draw()
        imageShape.disable()
      }


      // END
      glDisplayScissor.end()
    } finally {
      commitedChunks.unlock()
    }

    // When the point budget runs out, the layer is marked incomplete and renders again to go on
    // from chunkToDraw.
    if (isIncomplete) {
      flagAsIncomplete()

      render()
    }
    glDrawScissor.end()
  }

  override fun setImageRect(rect: Rect) {
    relativeImageContext = RectMapper(rect)

    this.imageRect.set(rect)
    render()
  }

  companion object {

    /**
     * Shared by all instances; glSetup rewrites its mesh each time.
     */
    private val quadMesh = Matrix2.permanent()

    private var chunkPointLimit = 5000
  }

  private var alignedWidth = 0
}
