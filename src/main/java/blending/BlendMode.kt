package blending

/**
 * How an overlay is blended over the image below it.
 */
enum class BlendMode {
    NORMAL,
    SCREEN,
    DARKEN,
    LIGHTEN,
    OVERLAY,
    MULTIPLY,
    COLOR_BURN,
    HARD_LIGHT,
    SOFT_LIGHT
}
