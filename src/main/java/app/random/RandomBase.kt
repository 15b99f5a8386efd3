package app.random

import java.io.Serializable

/**
 * A generator of random `Int` and `Double` values and random bits.
 *
 * [Default] delegates to a platform-provided instance.
 */
abstract class RandomBase {
    public abstract fun nextIntBelow(bound: Int): Int

    /**
     * Returns an `Int` random value in the range between [from] (inclusive) and [until] (exclusive).
     */
    public open fun nextIntInRange(from: Int, until: Int): Int {
        // Both bounds are checked before the span is computed, so every path below can rely on
        // from < until being valid input.
        RandomChecks.checkRangeBounds(from, until)

        // Wraps to a negative value when the span exceeds Int.MAX_VALUE, e.g. from = -2e9, until =
        // 2e9.
        val n = until - from

        return if (n > 0 || n == Int.MIN_VALUE) {
            // True only for powers of two and for Int.MIN_VALUE, because -Int.MIN_VALUE ==
            // Int.MIN_VALUE. For n = 8 this draws 3 bits, giving 0..7 with no rejection.
            val rnd = if (n and -n == n) { // fast path for n power of 2
                nextBits(RandomChecks.fastLog2(n))
            } else {
                var v: Int
                do {
                    // ushr(1) gives a non-negative 31-bit value, so % n is never negative.
                    val bits = nextRawInt().ushr(1)
                    v = bits % n
                } while (bits - v + (n - 1) < 0)
                v
            }
            from + rnd
        } else {
            // The span is wider than Int.MAX_VALUE, so more than half of all raw Ints fall in
            // range and this loop expects fewer than two draws.
            var rnd: Int
            do {
                rnd = nextRawInt()
            } while (rnd < from || rnd >= until)
            rnd
        }
    }

    public abstract fun nextBits(bitCount: Int): Int

    public abstract fun nextDouble(): Double

    public abstract fun nextRawInt(): Int

    /**
     * The default random number generator. It delegates to the platform-provided instance
     * and is serialized as a reference to itself.
     */
    public companion object Default : RandomBase(), Serializable {
        /**
         * Resolved once, when the companion object is first initialized.
         */
        private val defaultImpl = kotlin.random.Random

        override fun nextBits(bitCount: Int): Int = defaultImpl.nextBits(bitCount)
        override fun nextDouble(): Double = defaultImpl.nextDouble()
        override fun nextRawInt(): Int = defaultImpl.nextInt()

        override fun nextIntBelow(bound: Int) = defaultImpl.nextInt(bound)

        /**
         * Delegated as well so the platform's own range logic is used instead of the base
         * implementation.
         */
        override fun nextIntInRange(from: Int, until: Int) = defaultImpl.nextInt(from, until)

        /**
         * Serializes a marker object instead of the companion, so no platform state is written.
         */
        private fun writeReplace(): Any = DefaultSerialized

        @Suppress("KDocMissingDocumentation")
        private object DefaultSerialized : Serializable {
            private const val serialVersionUID: Long = 0
            /**
             * Deserialization always yields the existing Default singleton, never a second
             * instance.
             */
            private fun readResolve(): Any = Default
        }
    }


}
