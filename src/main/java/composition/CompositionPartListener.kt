package composition

/**
 * Is told when the trim bounds of a [CompositionPart] change.
 */
interface CompositionPartListener {
    fun onPartChanged(part: CompositionPart)
}
