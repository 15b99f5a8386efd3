package gl

import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.view.Surface
import androidx.camera.core.Preview
import ly.img.android.camera.CameraController
import ly.img.android.opengl.canvas.GlShape
import programs.GlProgramShapeDraw
import textures.ChunkTexture
import textures.GlTexture

/**
 * The camera frames as a 2D texture. CameraX renders the preview into a [SurfaceTexture]; each
 * [initialize] (on the GL thread) takes the newest frame and copies it into this texture.
 */
class GlContext : GlTexture() {

    /**
     * Told, on any thread, when the camera delivered a new frame.
     */
    interface Listener {
        fun onFrameReady(glContext: GlContext)
    }

    /** The external texture the camera renders into. */
    private class SurfaceInputTexture : ChunkTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
        override var width: Int = 0
        override var height: Int = 0
    }

    private var listener: Listener? = null
    private val inputTexture = SurfaceInputTexture()

    // Made detached, so the camera can get its surface before the GL thread attaches it.
    private val surfaceTexture = SurfaceTexture(false).also {
        it.setOnFrameAvailableListener { listener?.onFrameReady(this) }
    }
    private var isAttached = false
    private val matrix = FloatArray(16)

    private var copyShape: GlShape? = null
    private var copyProgram: GlProgramShapeDraw? = null

    fun setTextureParams(minMagFilter: Int, wrapMode: Int) {
        setParameters(minMagFilter, wrapMode)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * The matrix (4 x 4, column order) the frames are projected with.
     */
    fun setMatrix(matrix: FloatArray) {
        matrix.copyInto(this.matrix)
    }

    /**
     * Lets the camera's [preview] render into this context, at the size the camera asks for.
     */
    fun setPreview(preview: Preview, camera: CameraController) {
        preview.setSurfaceProvider(camera.getExecutor()) { request ->
            val resolution = request.resolution
            inputTexture.width = resolution.width
            inputTexture.height = resolution.height
            surfaceTexture.setDefaultBufferSize(resolution.width, resolution.height)
            val surface = Surface(surfaceTexture)
            request.provideSurface(surface, camera.getExecutor()) { surface.release() }
        }
    }

    /**
     * Takes the newest camera frame into this texture. GL thread only.
     */
    fun initialize() {
        if (!isAttached) {
            surfaceTexture.attachToGLContext(inputTexture.textureId)
            isAttached = true
        }
        surfaceTexture.updateTexImage()
        val width = inputTexture.width
        val height = inputTexture.height
        if (width <= 0 || height <= 0) return
        setSize(width, height)
        val shape = copyShape ?: GlShape(false).also { copyShape = it }
        val program = copyProgram ?: GlProgramShapeDraw().also { copyProgram = it }
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val flip = Matrix().apply { setScale(1f, -1f, rect.centerX(), rect.centerY()) }
        activate(true)
        try {
            shape.setShape(rect, flip, rect)
            program.setTexture(inputTexture)
            shape.enable(program)
            shape.draw()
            shape.disable()
        } finally {
            deactivate()
        }
    }

    override fun onRelease() {
        if (isAttached) {
            surfaceTexture.detachFromGLContext()
            isAttached = false
        }
        inputTexture.releaseGlContext()
        copyShape?.releaseGlContext()
        copyProgram?.releaseGlContext()
        super.onRelease()
    }
}
