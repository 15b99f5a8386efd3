package ly.img.android.pesdk.backend.model.constant

/**
 * What the editor does when the user accepts the edit.
 */
enum class OutputMode {
    /** Always renders and writes the result. */
    EXPORT_ALWAYS,
    /** Renders only when the edit changed the source; otherwise the source is the result. */
    EXPORT_IF_NECESSARY,
    /** Renders nothing: only the settings of the edit are handed back. */
    EXPORT_ONLY_SETTINGS_LIST
}
