/*
 * Shows camera frames as a surface view, drawn by a CameraRenderer that is tied to the shared
 * CameraController. A CameraX Preview passed to setPreview is attached to the renderer, and then
 * the CameraState model is told it is ready. The renderer's frame callbacks toggle isDirty, and
 * drawPreview hands drawing to the renderer.
 */
package ly.img.android.camera

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import androidx.camera.core.Preview
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.views.abstracts.StateSurfaceView
import ly.img.android.pesdk.utils.ThreadUtils
import camera.preview.gl.CameraRenderer

/**
 * A [StateSurfaceView] implementation that shows a preview of the camera frames,
 * drawn by a [CameraRenderer].
 *
 * @see StateSurfaceView
 *
 * @see CameraView
 */
class CameraPreviewView(
        context: Context,
        attrs: AttributeSet? = null
) : StateSurfaceView(context, attrs), CameraView.Preview, CameraRenderer.RenderListener {
    /**
     * Always returns true, and on each call gives the renderer the GL thread from ThreadUtils.
     */
    override fun isReady(): Boolean {
        cameraRenderer.setRenderThread(ThreadUtils.glThread())
        return true
    }

    private var cameraController = CameraController.getInstance2(context)
    protected val cameraRenderer: CameraRenderer = CameraRenderer(cameraController, this, getStateHandler())
    private var mirrorPreview = true


    /**
     * The mirror flag is stored before attaching; setPreview passes the stored flag, which starts
     * as true.
     */
    @Synchronized
    private fun applyPreview(source: Preview, mirrorPreview: Boolean) {
        this.mirrorPreview = mirrorPreview
        cameraRenderer.attachPreview(source, mirrorPreview)
        getStateHandler().getStateModel(CameraState::class).onReady()
    }

    fun setPreview(preview: Preview) {
        applyPreview(preview, mirrorPreview)
    }

    private var viewWidth = 0
    private var viewHeight = 0

    /**
     * Set here and cleared in onFrameDrawn, isDirty marks a frame not yet drawn.
     */
    override fun onFrameAvailable() {
        isDirty = true
    }

    override fun onFrameDrawn() {
        isDirty = false
    }

    override fun drawPreview() {
        cameraRenderer.draw()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewWidth = w
        viewHeight = h
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Release is queued with queueEvent rather than run directly.
     */
    override fun pause() {
        queueEvent { cameraRenderer.release() }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        super.surfaceCreated(holder)
    }
}
