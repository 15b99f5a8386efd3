package dk

import kotlin.random.Random

/**
 * A number picked between [min] and [max], both included.
 */
class LazyInt(private val max: Int, private val min: Int) : LazyPick<Int>() {
    override fun pick(random: Random): Int = random.nextInt(min, max + 1)
}
