package ly.img.android.pesdk.utils

/**
 * Holds one reusable value. Whoever replaces the value decides through [Access.isLocked] whether the
 * held one is kept, and hands a dropped value to [release].
 */
class ReferenceHolder<T> @JvmOverloads constructor(val release: (T) -> Unit = {}) {

    /** The way to the held value, with the keep flag of the current use. */
    inner class Access {
        /** True while the held value is to be kept (reused) instead of replaced. */
        @Volatile
        var isLocked = false

        val holder: ReferenceHolder<T>
            get() = this@ReferenceHolder
    }

    /** The held value, null if none. */
    @Volatile
    var value: T? = null

    val access = Access()

    /** Hands the held value to [release] and forgets it. */
    @Synchronized
    fun releaseValue() {
        val old = value
        value = null
        access.isLocked = false
        if (old != null) {
            release(old)
        }
    }
}
