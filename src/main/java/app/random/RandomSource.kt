/*
 * Every draw is delegated to the Random that getRandom returns.
 */
package app.random

import java.util.Random

/**
 * A [RandomBase] that takes its values from a [java.util.Random].
 */
abstract class RandomSource : RandomBase() {
    abstract fun getRandom(): Random

    /**
     * Keeps the top bitCount bits. For a count of 0 the shift by 32 wraps to none, and the mask,
     * which is zero then, gives 0.
     */
    override fun nextBits(bitCount: Int): Int =
        getRandom().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    override fun nextIntBelow(bound: Int): Int = getRandom().nextInt(bound)

    override fun nextDouble(): Double = getRandom().nextDouble()

    override fun nextRawInt(): Int = getRandom().nextInt()
}
