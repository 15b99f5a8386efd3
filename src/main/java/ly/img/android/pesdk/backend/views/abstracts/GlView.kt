package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import statehost.StateHandlerHost

/**
 * A view drawn with OpenGL. All GL views draw on one shared GL thread, so they can show the
 * textures of each other and of the render operations. A frame is drawn when [redraw] or
 * [requestRender] asks for one; [drawFrame] then draws into the view with its viewport set.
 */
abstract class GlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener, StateHandlerHost {

    private var stateHandlerValue: StateHandler? = null

    private val frameQueued = AtomicBoolean(false)

    @Volatile
    private var drawRequested = false

    @Volatile
    private var surface: SurfaceTexture? = null
    private var eglSurface: EGLSurface? = null

    @Volatile
    protected var surfaceWidth = 0
        private set

    @Volatile
    protected var surfaceHeight = 0
        private set

    /**
     * True if a frame was asked for with [requestRender] since the current frame started.
     */
    open val isDrawRequested: Boolean
        get() = drawRequested

    init {
        surfaceTextureListener = this
        isOpaque = false
    }

    /**
     * The session's state handler, or null outside an editor.
     */
    override fun getStateHandler(): StateHandler? {
        if (stateHandlerValue == null && !isInEditMode) {
            stateHandlerValue = try {
                StateHandler.getInstance(context)
            } catch (e: StateHandler.StateHandlerException) {
                null
            }
        }
        return stateHandlerValue
    }

    /**
     * Draws a frame on the GL thread, into this view. The frame buffer of the view is bound.
     */
    abstract fun drawFrame()

    /**
     * Asks for a new frame.
     *
     * @return true if the frame is drawn, false while the view has no surface.
     */
    open fun requestRender(): Boolean {
        drawRequested = true
        redraw()
        return surface != null
    }

    /**
     * Queues a frame on the GL thread, unless one is queued already.
     */
    fun redraw() {
        if (surface != null && frameQueued.compareAndSet(false, true)) {
            renderThread.queueEvent { drawOnGlThread() }
        }
    }

    /**
     * The editor is shown again: the view is drawn anew.
     */
    open fun onResume() {
        redraw()
    }

    private fun drawOnGlThread() {
        frameQueued.set(false)
        drawRequested = false
        val surfaceTexture = surface ?: return
        val display = EGL14.eglGetCurrentDisplay()
        val context = EGL14.eglGetCurrentContext()
        val offscreen = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
        val windowSurface = eglSurface ?: createWindowSurface(surfaceTexture) ?: return
        eglSurface = windowSurface
        if (!EGL14.eglMakeCurrent(display, windowSurface, windowSurface, context)) {
            Log.e(TAG, "eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()))
            return
        }
        try {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight)
            drawFrame()
            EGL14.eglSwapBuffers(display, windowSurface)
        } finally {
            EGL14.eglMakeCurrent(display, offscreen, offscreen, context)
        }
    }

    /**
     * A window surface in the config of the GL thread's context, so the context can draw into it.
     */
    private fun createWindowSurface(surfaceTexture: SurfaceTexture): EGLSurface? {
        val display = EGL14.eglGetCurrentDisplay()
        val configId = IntArray(1)
        EGL14.eglQueryContext(display, EGL14.eglGetCurrentContext(), EGL14.EGL_CONFIG_ID, configId, 0)
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        val attributes = intArrayOf(EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE)
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] < 1) {
            Log.e(TAG, "No EGL config with id " + configId[0])
            return null
        }
        val windowSurface = EGL14.eglCreateWindowSurface(display, configs[0], surfaceTexture, intArrayOf(EGL14.EGL_NONE), 0)
        if (windowSurface == null || windowSurface == EGL14.EGL_NO_SURFACE) {
            Log.e(TAG, "eglCreateWindowSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()))
            return null
        }
        return windowSurface
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        surfaceWidth = width
        surfaceHeight = height
        surface = surfaceTexture
        redraw()
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        surfaceWidth = width
        surfaceHeight = height
        redraw()
    }

    /**
     * The surface is released on the GL thread, after the window surface drawing into it.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        surface = null
        renderThread.queueEvent {
            eglSurface?.let { EGL14.eglDestroySurface(EGL14.eglGetCurrentDisplay(), it) }
            eglSurface = null
            surfaceTexture.release()
        }
        return false
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        getStateHandler()?.register(this)
    }

    override fun onDetachedFromWindow() {
        getStateHandler()?.unregister(this)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val TAG = "GlView"

        /**
         * The GL thread of all GL views, started with the first frame.
         */
        private val renderThread: GlThread by lazy {
            GlThread("GlViewRenderer").apply { start() }
        }
    }
}
