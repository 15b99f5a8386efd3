package delegates

import kotlin.reflect.KProperty
import ly.img.android.opengl.canvas.GlContextDetector

/**
 * A property whose value is a GL object: made by [initializer] on the first read (on the GL thread),
 * and made again on the first read after that GL context was released or replaced.
 */
class PropertyDelegate<T>(private val initializer: () -> T) {

    @Volatile
    private var value: Any? = UNSET

    /**
     * Tells this delegate about the end of the context its value was made in. Kept here because the
     * context holds it only weakly.
     */
    private var detector: GlContextDetector? = null

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        var current = value
        if (current === UNSET) {
            current = initializer()
            value = current
            detector = object : GlContextDetector() {
                override fun onRelease() {
                    value = UNSET
                }

                override fun onRebound() {
                    super.onRebound()
                    value = UNSET
                }
            }
        }
        return current as T
    }

    private object UNSET
}
