package configuration

/**
 * The tools of the editor. A [ConfigType] says which of them a config supports.
 */
enum class ToolType {
    ADJUSTMENTS,
    AUDIO,
    BRUSH,
    COMPOSITION,
    FILTER,
    FOCUS,
    FRAME,
    OVERLAY,
    STICKER,
    TRANSFORM,
    TRIM,
    VIDEO_LIBRARY
}
