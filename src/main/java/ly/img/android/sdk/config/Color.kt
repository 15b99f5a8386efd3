package ly.img.android.sdk.config

/**
 * A colour of the configuration, as one ARGB int.
 */
class Color {
    var value: Int = 0
}
