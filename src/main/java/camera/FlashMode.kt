package camera

/**
 * The flash setting of a capture.
 */
enum class FlashMode {
    ON, OFF, AUTO
}
