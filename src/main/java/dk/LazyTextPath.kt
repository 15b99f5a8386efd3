package dk

import kotlin.random.Random
import mk.TextPathStyle

/**
 * One letter setting picked from the list of the provider, or null for an empty list.
 */
class LazyTextPath(private val provider: () -> List<TextPathStyle>) : LazyPick<TextPathStyle?>() {
    override fun pick(random: Random): TextPathStyle? {
        val styles = provider()
        return if (styles.isEmpty()) null else styles[random.nextInt(styles.size)]
    }
}
