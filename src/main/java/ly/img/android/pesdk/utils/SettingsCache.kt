package ly.img.android.pesdk.utils

/**
 * Keeps one value that is built from settings, until the settings change: [notifyChanged] hands
 * the value to its release function and drops it, so the next access builds it anew.
 */
class SettingsCache {

    class Cache {
        var value: Any? = null
        var onRelease: (Any) -> Unit = {}
    }

    class Accessor(val cache: Cache) {
        /** Set by the reader; a cache that was never read has nothing to release. */
        var isAccessed = false
    }

    val accessor = Accessor(Cache())

    @Synchronized
    fun notifyChanged() {
        if (accessor.isAccessed) {
            accessor.cache.value?.let(accessor.cache.onRelease)
            accessor.cache.value = null
            accessor.isAccessed = false
        }
    }
}
