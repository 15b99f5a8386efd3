/*
 * Renders camera frames through OpenGL for a preview view. The camera signals each new frame
 * through onFrameReady, which raises the shared needsUpdate flag and notifies the view, and the
 * view then calls draw. draw lazily builds a GlContext and a FilterChain, each kept in a
 * ReferenceHolder whose callback frees the old object; it reinitializes the context for a pending
 * frame and then renders the chain. release frees both holders and then detaches from the camera.
 */
package camera.preview.gl

import android.opengl.GLES20
import android.opengl.Matrix
import androidx.camera.core.Preview
import filter.FilterChain
import gl.GlContext
import javax.microedition.khronos.egl.EGLConfig
import ly.img.android.camera.CameraController
import ly.img.android.camera.CameraPreviewView
import ly.img.android.camera.SizeChangedListener
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.operator.preview.GlCameraDrawOperation
import ly.img.android.pesdk.backend.operator.preview.GlCameraInputCorrectionOperation
import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation
import ly.img.android.pesdk.utils.ReferenceHolder

class CameraRenderer (
  val camera: CameraController,
  private val callback: CameraPreviewView,
  private val stateHandler: ly.img.android.pesdk.backend.model.state.manager.StateHandler
) : GlContext.Listener, SizeChangedListener {

  interface RenderListener {
    fun onFrameAvailable()
    fun onFrameDrawn()
  }

  /**
   * Set in onFrameReady and cleared in draw once the context has taken the frame; volatile so each
   * thread reads the latest write.
   */
  @Volatile
  private var needsUpdate = false
  private var preview: Preview? = null

  private val modelMatrix = FloatArray(16)
  private val viewMatrix = FloatArray(16)
  private val projectionMatrix = FloatArray(16)
  private val mvpMatrix = FloatArray(16)
  private val tempMatrix = FloatArray(16)

  private var aspectRatio = 1f
  private var lastValue = Float.MIN_VALUE

  private val clearColor: FloatArray = stateHandler.getStateModel(CameraSettings::class.java).backgroundColor

  private val glContextHolder = ReferenceHolder<GlContext> { it.releaseGlContext() }
  private val filterHolder = ReferenceHolder<FilterChain> { it.release() }

  private val listener: RenderListener? = callback

  /** The GL thread the preview is drawn on. */
  private var renderThread: GlThread? = null

  fun setRenderThread(thread: GlThread?) {
    renderThread = thread
  }

  private fun resetMatrices() {
    Matrix.setIdentityM(projectionMatrix, 0)
    Matrix.setIdentityM(modelMatrix, 0)

    // Rotating 180 degrees about z gives diag(-1,-1,1), and the x scale of -1 then yields
    // diag(1,-1,1), which is a plain vertical flip.
    Matrix.rotateM(modelMatrix, 0, 180f, 0f, 0f, 1f)
    Matrix.scaleM(modelMatrix, 0, -1f, 1f, 1f)

    Matrix.setLookAtM(
      viewMatrix,
      0,
      0f,
      0f,
      5f,
      0f,
      0f,
      0f,
      0f,
      1f,
      0f
    )
  }

  override fun onSizeChanged(deviceRotation: Int, width: Int, height: Int) {
    // Shifts the rotation by 270 degrees: a rotation of 90 gives 0, and a rotation of 0 gives 270.
    val deviceRotationInDegrees = (270 + deviceRotation) % 360
    resetMatrices()
    // This identity reset discards the flip set by resetMatrices, so the model matrix holds only
    // the rotation below.
    Matrix.setIdentityM(modelMatrix, 0)

    Matrix.rotateM(modelMatrix, 0, -deviceRotationInDegrees.toFloat(), 0f, 0f, 1f)

    aspectRatio = width.toFloat() / height
  }

  @Synchronized
  override fun onFrameReady(glContext: GlContext) {
    needsUpdate = true
    listener!!.onFrameAvailable()
  }

  @Suppress("UNUSED_PARAMETER")
  fun attachPreview(preview: Preview, longExposure: Boolean) {
    // Kept so that a GlContext created later in draw can attach it; a context that already exists
    // gets it at once.
    this.preview = preview
    glContextHolder.value?.setPreview(preview, camera)
  }

  @Synchronized
  fun draw() {
    try {
      val glContextPair = glContextHolder
      // The GL context is only replaced when none exists yet
      glContextPair.access.isLocked = true
      var glContext = glContextPair.value
      if (glContext == null) {
        glContext = GlContext().also { newGlContext ->
          newGlContext.setTextureParams(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
          newGlContext.setListener(this)
          // Attach a preview, if there is already one defined
          preview?.let { lastPreview ->
            camera.runOnCameraProvider {
              newGlContext.setPreview(lastPreview, camera)
            }
          }
          glContextPair.value = newGlContext
        }
      }
      glContext.setTextureParams(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
      // A pending frame reinitializes the context and reloads the projection matrix; the flag is
      // cleared only if both calls return normally.
      if (needsUpdate) {
        glContext.initialize()
        glContext.setMatrix(projectionMatrix)
        needsUpdate = false
      }

      GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3])

      // The rotation matrix because of the screen rotation
      Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0)
      Matrix.multiplyMM(mvpMatrix, 0, tempMatrix, 0, mvpMatrix, 0)

      val width = callback.width
      val height = callback.height
      val pair = filterHolder
      // Create flag to check if filter or preview size need to be replaced
      pair.access.isLocked = pair.value?.let { it.width == width && it.height == height } ?: false
      var filter = pair.value
      // For example, a chain built for 1080x1920 with a view now at 1920x1080 gives a false flag,
      // so the old chain is freed through the holder's callback and replaced.
      if (filter == null || !pair.access.isLocked) {
        filter?.let { pair.release.invoke(it) }

        filter = FilterChain(stateHandler, width, height).apply {
          addOperations(
            GlCameraInputCorrectionOperation::class.java,
            GlFilterOperation::class.java,
            GlCameraDrawOperation::class.java
          )
          pair.value = this
        }
      }

      filter.render(glContext, true)
    } finally {
      // Runs even when drawing throws, so the view always hears that the draw attempt ended.
      listener?.onFrameDrawn()
    }
  }

  fun onSurfaceCreated(config: EGLConfig) {
    GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3])

    // Drops any frame flagged before the surface existed, under the same lock that onFrameReady
    // and draw use.
    synchronized(this) { needsUpdate = false }
  }

  /**
   * Frees the filter chain before the GL context it renders with, then unregisters from the
   * camera.
   */
  fun release() {
    filterHolder.releaseValue()
    glContextHolder.releaseValue()
    camera.removeListener(this)
  }
}
