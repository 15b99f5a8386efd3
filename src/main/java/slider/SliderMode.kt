package slider

/**
 * Which sticker value the option panel's slider edits, with the slider's range for it.
 */
enum class SliderMode(val minValue: Float, val maxValue: Float) {
    NONE(-1f, 1f),
    OPACITY(0f, 1f),
    BRIGHTNESS(-1f, 1f),
    CONTRAST(-1f, 1f),
    SATURATION(-1f, 1f)
}
