package ly.img.android.opengl.egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.os.Process
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.utils.WeakCallSet

/**
 * A thread that owns one GL context and runs queued events with it current.
 *
 * On start it creates an off-screen EGL context (OpenGL ES 3 where the device has it, else 2) with
 * a 1 x 1 pbuffer surface; drawing goes into texture frame buffers. It keeps the [GlObject]s of its
 * context: they are told [GlObject.onRelease] when the context is lost or the thread ends, and
 * [GlObject.onRebound] when a new context replaced a lost one.
 *
 * @param isLowPriority true for a thread that only does background work; it then runs at background
 * priority.
 */
open class GlThread @JvmOverloads constructor(
    name: String = "GlThread",
    val isLowPriority: Boolean = false
) : Thread(name) {

    private val events = LinkedBlockingQueue<Runnable>()
    private val glObjects = WeakCallSet<GlObject>()

    private var display: EGLDisplay? = null
    private var context: EGLContext? = null
    private var surface: EGLSurface? = null

    /**
     * Runs [event] on this thread with the GL context current, after the events queued before it.
     * Events queued before [start] run once the context exists; events queued after the thread
     * ended never run.
     */
    fun queueEvent(event: Runnable) {
        events.put(event)
    }

    override fun run() {
        if (isLowPriority) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        }
        createContext()
        started(this)
        try {
            while (true) {
                val event = try {
                    events.take()
                } catch (e: InterruptedException) {
                    break
                }
                if (event === QUIT) {
                    break
                }
                ensureContext()
                event.run()
            }
        } finally {
            ended(this)
            for (glObject in glObjects) {
                glObject.onRelease()
            }
            destroyContext()
        }
    }

    /**
     * Makes the context current again if it is not; a lost context is replaced by a new one.
     */
    private fun ensureContext() {
        if (context != null && EGL14.eglGetCurrentContext() == context) {
            return
        }
        if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
            return
        }
        val error = EGL14.eglGetError()
        if (error != EGL14.EGL_CONTEXT_LOST) {
            throw IllegalStateException("eglMakeCurrent failed: 0x" + Integer.toHexString(error))
        }
        Log.w(TAG, "GL context of $name lost, making a new one")
        for (glObject in glObjects) {
            glObject.onRelease()
        }
        destroyContext()
        createContext()
        for (glObject in glObjects) {
            glObject.onRebound()
        }
    }

    private fun createContext() {
        val newDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (newDisplay == null || newDisplay == EGL14.EGL_NO_DISPLAY) {
            throw IllegalStateException("eglGetDisplay failed: 0x" + Integer.toHexString(EGL14.eglGetError()))
        }
        val version = IntArray(2)
        if (!EGL14.eglInitialize(newDisplay, version, 0, version, 1)) {
            throw IllegalStateException("eglInitialize failed: 0x" + Integer.toHexString(EGL14.eglGetError()))
        }
        display = newDisplay
        var config: EGLConfig? = null
        for (clientVersion in intArrayOf(3, 2)) {
            config = chooseConfig(newDisplay, clientVersion) ?: continue
            val attributes = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL14.EGL_NONE)
            val newContext = EGL14.eglCreateContext(newDisplay, config, EGL14.EGL_NO_CONTEXT, attributes, 0)
            if (newContext != null && newContext != EGL14.EGL_NO_CONTEXT) {
                context = newContext
                break
            }
        }
        if (config == null || context == null) {
            throw IllegalStateException("No OpenGL ES 2 or 3 context: 0x" + Integer.toHexString(EGL14.eglGetError()))
        }
        val surfaceAttributes = intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE)
        val newSurface = EGL14.eglCreatePbufferSurface(newDisplay, config, surfaceAttributes, 0)
        if (newSurface == null || newSurface == EGL14.EGL_NO_SURFACE) {
            throw IllegalStateException("eglCreatePbufferSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()))
        }
        surface = newSurface
        if (!EGL14.eglMakeCurrent(newDisplay, newSurface, newSurface, context)) {
            throw IllegalStateException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()))
        }
    }

    private fun chooseConfig(display: EGLDisplay, clientVersion: Int): EGLConfig? {
        val renderableType = if (clientVersion >= 3) EGLExt.EGL_OPENGL_ES3_BIT_KHR else EGL14.EGL_OPENGL_ES2_BIT
        val attributes = intArrayOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, renderableType,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
            EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] < 1) {
            return null
        }
        return configs[0]
    }

    private fun destroyContext() {
        val currentDisplay = display ?: return
        // The display is shared by the whole process, so it is not terminated.
        EGL14.eglMakeCurrent(currentDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        surface?.let { EGL14.eglDestroySurface(currentDisplay, it) }
        surface = null
        context?.let { EGL14.eglDestroyContext(currentDisplay, it) }
        context = null
    }

    companion object {
        private const val TAG = "GlThread"

        private val QUIT = Runnable { }

        /**
         * The GL threads whose context exists, oldest first.
         */
        private val running = CopyOnWriteArrayList<GlThread>()

        /**
         * GL objects made while no GL thread was running; the next thread takes them over.
         */
        private val unowned = WeakCallSet<GlObject>()

        /**
         * @return the calling thread if it is a GL thread, else the GL thread started last that is
         * still running, or null.
         */
        @JvmStatic
        fun current(): GlThread? {
            val thread = Thread.currentThread()
            if (thread is GlThread) {
                return thread
            }
            return running.lastOrNull()
        }

        /**
         * Runs [task] on a new GL thread with its own off-screen context; the thread ends after the
         * task.
         */
        @JvmStatic
        fun runOffscreen(task: Runnable) {
            val thread = GlThread("ImgLyOffscreenGl")
            thread.queueEvent(task)
            thread.queueEvent(QUIT)
            thread.start()
        }

        /**
         * Registers [glObject] with the context of [current].
         */
        internal fun attach(glObject: GlObject) {
            val thread = Thread.currentThread()
            if (thread is GlThread) {
                thread.glObjects.addCallback(glObject)
                return
            }
            // Checked under the lock that started() takes, so no object is left behind while a
            // thread starts.
            synchronized(unowned) {
                val owner = running.lastOrNull()
                if (owner != null) {
                    owner.glObjects.addCallback(glObject)
                } else {
                    unowned.addCallback(glObject)
                }
            }
        }

        private fun started(thread: GlThread) {
            synchronized(unowned) {
                for (glObject in unowned) {
                    thread.glObjects.addCallback(glObject)
                    unowned.remove(glObject)
                }
                running.add(thread)
            }
        }

        private fun ended(thread: GlThread) {
            synchronized(unowned) {
                running.remove(thread)
            }
        }
    }
}
