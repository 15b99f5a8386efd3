package dk

import kotlin.random.Random

/**
 * Owns the random picks of a text design ([LazyPick]s): each pick is made once per layout and
 * kept until [reset] starts the next layout. The picks follow the seed of [reset], so one text is
 * laid out the same way every time.
 */
class LazyOwner {

    var random: Random = Random(0)
        private set

    private val values = ArrayList<LazyPick<*>>()

    /**
     * Forgets all picks; the next ones are made from the given seed.
     */
    fun reset(seed: Long) {
        random = Random(seed)
        values.forEach { it.reset() }
    }

    companion object {
        /**
         * Lets the owner make and reset the picks of the value.
         */
        @JvmStatic
        fun <T : LazyPick<*>> attach(value: T, owner: LazyOwner): T {
            value.owner = owner
            owner.values.add(value)
            return value
        }
    }
}
