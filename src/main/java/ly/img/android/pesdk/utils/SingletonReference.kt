package ly.img.android.pesdk.utils

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * One value made by [create] when it is first asked for, and handed to [release] when it is
 * dropped; the next request makes a new one. All members take the same [lock].
 */
class SingletonReference<T> @JvmOverloads constructor(
    private val release: ((T) -> Unit)? = null,
    private val create: () -> T
) {

    private val lock = ReentrantLock()
    private var current: T? = null
    private var created = false

    /** The value, made first if there is none. */
    val value: T
        get() = lock.withLock {
            @Suppress("UNCHECKED_CAST")
            if (created) current as T else create().also {
                current = it
                created = true
            }
        }

    /** The lock that guards the value. */
    fun lock(): ReentrantLock = lock

    /** The value if it was made, else null; never makes it. */
    fun valueIfCreated(): T? = lock.withLock { current }

    /** True while a value exists. */
    fun isCreated(): Boolean = lock.withLock { created }

    /** Runs [block] with the value only if it exists; never makes it. */
    fun ifCreated(block: (T) -> Unit) {
        lock.withLock {
            @Suppress("UNCHECKED_CAST")
            if (created) block(current as T)
        }
    }

    /** Drops the value and hands it to the release function. */
    fun release() {
        lock.withLock {
            if (created) {
                @Suppress("UNCHECKED_CAST")
                val old = current as T
                current = null
                created = false
                release?.invoke(old)
            }
        }
    }
}
