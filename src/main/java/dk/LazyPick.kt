package dk

import kotlin.random.Random

/**
 * A value picked at random on first use and kept until its [LazyOwner] resets it.
 */
abstract class LazyPick<T> {

    internal var owner: LazyOwner? = null

    private var picked = false
    private var value: T? = null

    @Suppress("UNCHECKED_CAST")
    fun get(): T {
        if (!picked) {
            value = pick(owner?.random ?: Random.Default)
            picked = true
        }
        return value as T
    }

    internal fun reset() {
        picked = false
        value = null
    }

    protected abstract fun pick(random: Random): T
}
