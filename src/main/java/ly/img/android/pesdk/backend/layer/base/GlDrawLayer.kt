package ly.img.android.pesdk.backend.layer.base

import ly.img.android.opengl.canvas.GlContextDetector
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import app.request.OperationRequest

abstract class GlDrawLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {
  var isIncomplete = false
    private set
  private var needBlocksInit = true
  protected var needSetup = true

  val isSetupDone: Boolean
    get() = !needSetup

  @Suppress("unused")
  private var glContextDestroyDetectionDummy: GlContextDetector? = null

  /**
   * Enabling or disabling changes the output, so a redraw is requested.
   */
  override fun onActivated() {
    super.onActivated()
    render()
  }

  override fun onDeactivated() {
    super.onDeactivated()
    render()
  }

  /**
   * Draw this Layer.
   * @param requested The [OperationRequest] to draw.
   *
   * @return false if the setup is not done yet or the layer is incomplete.
   */
  @Throws(InterruptedException::class)
  fun glDrawLayer(requested: OperationRequest): Boolean {
    isIncomplete = false
    if (needBlocksInit) {
      needBlocksInit = false
      // if we have an other setup, then every setup must be called
      needSetup = true
      glContextDestroyDetectionDummy = object : GlContextDetector() {
        override fun onRelease() {
          needBlocksInit = true
          needSetup = true
        }

        // Unlike onRelease, a rebound also notifies the subclass through onRebound.
        override fun onRebound() {
          super.onRebound()

          needBlocksInit = true
          needSetup = true
          this@GlDrawLayer.onRebound()
        }
      }

      setupBlocks.forEach(SetupInit<*>::initialize)
    }
    if (needSetup) {
      needSetup = !glSetup()
      // Runs once per successful setup, so it runs again after every context loss.
      if (!needSetup) {
        afterGlSetupDone()
      }
    }
    if (needSetup) {
      return false
    }

    // When shouldDrawLayer is false, drawing is skipped but the call still reports complete.
    if (shouldDrawLayer()) {
      onDrawLayer(requested)
    }
    return !isIncomplete
  }

  protected open fun shouldDrawLayer() = true

  protected open fun afterGlSetupDone() {}

  /**
   * Callback for a rebound of the GL context.
   */
  open fun onRebound() {

  }

  /**
   * Mark this Layer as incomplete.
   */
  fun flagAsIncomplete() {
    // Only has effect during onDrawLayer: glDrawLayer resets the flag at the start and returns
    // false if it was set.
    isIncomplete = true
  }

  protected fun finalize() {
    glContextDestroyDetectionDummy = null
  }

  /**
   * Draw the layer on the buffer.
   *
   * @param requested The [OperationRequest] to draw.
   */
  @Throws(InterruptedException::class)
  protected abstract fun onDrawLayer(requested: OperationRequest)
}
