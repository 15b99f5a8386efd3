package ly.img.android.opengl.canvas

import ly.img.android.opengl.egl.GlThread

/**
 * An object that holds, or depends on, objects of one GL context.
 *
 * On construction it is weakly registered with the GL context of its thread: the context of the
 * calling [GlThread], or else of the GL thread started last (see [GlThread.current]). When no GL
 * thread exists yet, the next GL thread that creates its context takes it over.
 *
 * The owning [GlThread] calls, on its own thread, [onRelease] before its context is destroyed or
 * after it was lost, and [onRebound] once a new context is current in its place.
 */
abstract class GlObject {

    init {
        GlThread.attach(this)
    }

    /**
     * The GL context is about to be destroyed, or was lost: GL handles held by this object are
     * deleted or forgotten, so they are made again on the next use.
     */
    abstract fun onRelease()

    /**
     * A new GL context took the place of the one this object was used with.
     */
    open fun onRebound() {
    }

    /**
     * Frees the GL resources of this object now (on the GL thread), see [onRelease]. The object
     * stays usable and makes its resources again on the next use.
     */
    fun releaseGlContext() {
        onRelease()
    }
}
