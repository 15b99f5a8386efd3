package ly.img.android.opengl.canvas

/**
 * Holds no GL resource and only learns about the GL context of the thread it is made on: subclasses
 * override [onRelease] (the context is going away or was lost) and [onRebound] (a new context is
 * current). The context holds it weakly, so the owner must keep a reference.
 */
open class GlContextDetector : GlObject() {

    override fun onRelease() {
    }
}
