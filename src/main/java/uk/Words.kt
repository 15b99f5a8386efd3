package uk

import java.util.Locale

/**
 * The words of one piece of a text design: a group of words that is set as one block.
 */
class Words(words: Collection<String>) : ArrayList<String>(words) {

    constructor() : this(emptyList())

    /**
     * The same words in lower case, for the script fonts of a design, which are not made for
     * capitals.
     */
    fun transformed(): Words = Words(map { it.lowercase(Locale.ROOT) })

    /** The words joined by single spaces. */
    fun text(): String = joinToString(" ")

    companion object {
        /** Splits a text at white space into its words. */
        @JvmStatic
        fun of(text: String): Words = Words(text.split(Regex("\\s+")).filter { it.isNotEmpty() })
    }
}
