/*
 * Gives RandomSource a separate java.util.Random for each thread, created on that thread's first
 * getRandom call.
 */
package app.random

import java.util.Random

public class ThreadRandom : RandomSource() {

    private val randomHolder = PerThreadRandom()

    override fun getRandom(): Random = randomHolder.get()

    private class PerThreadRandom : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }
}
