package ly.img.android.pesdk.utils

import kotlin.reflect.KProperty

/**
 * A value made by [initializer] on first read and kept until [invalidate]; the next read then
 * makes it again. Safe to use from several threads: the initializer runs once per validity.
 */
class LazyValue<T>(private val initializer: () -> T) {

    private var current: Any? = UNSET

    val value: T
        @Suppress("UNCHECKED_CAST")
        get() = synchronized(this) {
            if (current === UNSET) {
                current = initializer()
            }
            current as T
        }

    /** Lets a property delegate to this value: `val x by LazyValue { ... }`. */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    /** Drops the value, so the next read makes a new one. */
    fun invalidate() {
        synchronized(this) {
            current = UNSET
        }
    }

    /** Runs [block] with the value only if it exists; never makes it. */
    fun useIfInitialized(block: (T) -> Unit) {
        val existing = synchronized(this) { current }
        if (existing !== UNSET) {
            @Suppress("UNCHECKED_CAST")
            block(existing as T)
        }
    }

    private object UNSET
}
