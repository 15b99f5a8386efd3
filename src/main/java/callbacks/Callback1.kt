package callbacks

/**
 * A callback that receives one value.
 */
fun interface Callback1<T> {
    fun invoke(value: T)
}
