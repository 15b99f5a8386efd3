package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import statehost.StateHandlerHost

/**
 * A [SurfaceView] of the editor session drawn with OpenGL on a GL thread. Setting [isDirty] asks
 * for a frame; the frame is drawn by [drawPreview] while [isReady].
 */
open class StateSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SurfaceView(context, attrs), SurfaceHolder.Callback, StateHandlerHost {

    private var stateHandlerValue: StateHandler? = null

    @Volatile
    private var hasSurface = false
    private var eglSurface: EGLSurface? = null

    @Volatile
    private var surfaceWidth = 0

    @Volatile
    private var surfaceHeight = 0

    /**
     * True while a new frame is wanted; setting it to true queues a frame. (Named apart from
     * View.isDirty() on the JVM.)
     */
    @Volatile
    @get:JvmName("isFrameDirty")
    @set:JvmName("setFrameDirty")
    var isDirty = false
        set(value) {
            field = value
            if (value && hasSurface) {
                queueEvent { drawOnGlThread() }
            }
        }

    init {
        holder.addCallback(this)
    }

    /**
     * The state handler of the editor session this view is in.
     */
    override fun getStateHandler(): StateHandler =
        stateHandlerValue ?: StateHandler.getInstance(context).also { stateHandlerValue = it }

    /**
     * Runs [event] on the GL thread of this view.
     */
    fun queueEvent(event: Runnable) {
        renderThread.queueEvent(event)
    }

    /**
     * Draws the frame on the GL thread, into this view's surface.
     */
    open fun drawPreview() {
    }

    /**
     * False while there is nothing to draw.
     */
    open fun isReady(): Boolean = true

    /**
     * The view leaves the screen.
     */
    open fun pause() {
    }

    private fun drawOnGlThread() {
        if (!hasSurface || !isReady()) return
        val display = EGL14.eglGetCurrentDisplay()
        val context = EGL14.eglGetCurrentContext()
        val offscreen = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
        val windowSurface = eglSurface ?: createWindowSurface() ?: return
        eglSurface = windowSurface
        if (!EGL14.eglMakeCurrent(display, windowSurface, windowSurface, context)) {
            Log.e(TAG, "eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()))
            return
        }
        try {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight)
            isDirty = false
            drawPreview()
            EGL14.eglSwapBuffers(display, windowSurface)
        } finally {
            EGL14.eglMakeCurrent(display, offscreen, offscreen, context)
        }
    }

    /**
     * A window surface in the config of the GL thread's context, so the context can draw into it.
     */
    private fun createWindowSurface(): EGLSurface? {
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
        val windowSurface = EGL14.eglCreateWindowSurface(display, configs[0], holder.surface, intArrayOf(EGL14.EGL_NONE), 0)
        if (windowSurface == null || windowSurface == EGL14.EGL_NO_SURFACE) {
            Log.e(TAG, "eglCreateWindowSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()))
            return null
        }
        return windowSurface
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        hasSurface = true
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        surfaceWidth = width
        surfaceHeight = height
        isDirty = true
    }

    /**
     * The window surface is freed on the GL thread before the surface goes away.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        hasSurface = false
        val done = java.util.concurrent.CountDownLatch(1)
        queueEvent {
            eglSurface?.let { EGL14.eglDestroySurface(EGL14.eglGetCurrentDisplay(), it) }
            eglSurface = null
            done.countDown()
        }
        done.await()
    }

    companion object {
        private const val TAG = "StateSurfaceView"

        /**
         * The GL thread of all surface views, started with the first one.
         */
        private val renderThread: GlThread by lazy {
            GlThread("StateSurfaceViewRenderer").apply { start() }
        }
    }
}
