package camera

/**
 * The camera a capture is taken with.
 */
enum class CameraFacing {
    BACK, FRONT
}
