package ly.img.android.pesdk.backend.model.constant

/**
 * How a settings value takes part in undo and redo.
 */
enum class RevertStrategy {
    /** Not saved in the history. */
    NONE,
    /** The value itself is saved. */
    PRIMITIVE,
    /** A clone of the value is saved, so later changes to the value do not reach the history. */
    CLONE_REVERT,
    /** The value saves and restores its own state. */
    REVERTIBLE_INTERFACE
}
