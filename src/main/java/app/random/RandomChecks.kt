package app.random

/**
 * Argument checks and bit helpers of [RandomBase].
 */
internal object RandomChecks {
    /**
     * @throws IllegalArgumentException unless [until] is greater than [from]
     */
    fun checkRangeBounds(from: Int, until: Int) {
        require(until > from) { "Random range is empty: [$from, $until)." }
    }

    /**
     * @return the base-2 logarithm of [value], rounded down (value > 0)
     */
    fun fastLog2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)
}
