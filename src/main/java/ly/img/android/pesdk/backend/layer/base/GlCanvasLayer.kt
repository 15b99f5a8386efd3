package ly.img.android.pesdk.backend.layer.base

import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlCanvas
import ly.img.android.opengl.canvas.GlContextDetector
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import programs.GlProgramShapeDraw
import app.request.OperationRequest
import textures.ChunkTexture

/**
 * This class create a GlCanvas and a ShapeDraw GlProgram prepare and ensure that they be called on
 * draw.
 *
 * @param stateHandler The [StateHandler] in witch this layer be bind.
 */
abstract class GlCanvasLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {

  private var isIncomplete = false
  private var needBlocksInit = true
  private var needSetup = true

  private lateinit var canvas: GlCanvas
  private lateinit var shapeDraw: GlProgramShapeDraw

  @Suppress("unused")
  private var glContextDestroyDetectionDummy: GlContextDetector? = null


  /**
   * Draw this Layer.
   *
   * @param requested The [OperationRequest] to draw.
   * @param glInputTexture The [ChunkTexture] witch holds the previous version of
   * the image.
   *
   * @return false if the setup is not done yet or the layer is incomplete.
   */
  fun glDrawLayer(requested: OperationRequest, glInputTexture: ChunkTexture?): Boolean {
    isIncomplete = false

    // Runs on the first draw and again after the GL context is released or rebound. All SetupInit
    // values are rebuilt and glSetup is forced to run again.
    if (needBlocksInit) {
      needBlocksInit = false

      // if we have another setup, then every setup must be called
      needSetup = true
      // The detector is kept in a field only so it stays referenced. Its callbacks flag a full
      // re-init for the next draw.
      glContextDestroyDetectionDummy = object : GlContextDetector() {
        override fun onRelease() {
          needBlocksInit = true
          needSetup = true
        }

        override fun onRebound() {
          super.onRebound()
          needBlocksInit = true
          needSetup = true
        }
      }

      setupBlocks.forEach(SetupInit<*>::initialize)
    }
    // A failed glSetup is retried on every draw. Until it succeeds, nothing is drawn and false is
    // returned.
    if (needSetup) {
      needSetup = !glSetup()
    }
    if (needSetup) {
      return false
    }

    // When canvas mode 16 is set, the input is first copied as a full quad (a 4-vertex triangle
    // strip), and the subclass then draws over it.
    if (showState.hasCanvasMode(16)
        && glInputTexture != null) {
      with(canvas) {
        enable(shapeDraw)
        shapeDraw.setTexture(glInputTexture)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        disable()
      }
    }
    onDrawLayerGl(requested, glInputTexture)

    return !isIncomplete
  }

  /**
   * Set up the layer so that the it be ready to call the [onDrawLayerGl] method.
   * If your class override this method make sure that you call the super method each time.
   *
   * @return true if the setup is done.
   */
  override fun glSetup(): Boolean {
    // Creates a new canvas and program on each setup, because the old GL objects are invalid after
    // a context loss. Overrides must call super before using canvas or shapeDraw, or the lateinit
    // access throws.
    this.canvas = GlCanvas(GlCanvas.DEFAULT_TYPE, true)
    this.shapeDraw = GlProgramShapeDraw()

    return true
  }

  /**
   * Override this method to draw your layer on GL.
   *
   * @param requested The [OperationRequest] to draw.
   * @param glInputTexture The [ChunkTexture] witch holds the previous version of
   * the image.
   */
  protected abstract fun onDrawLayerGl(requested: OperationRequest, glInputTexture: ChunkTexture?)

  abstract fun shouldRender(): Boolean
}
