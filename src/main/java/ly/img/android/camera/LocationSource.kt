package ly.img.android.camera

/**
 * A source of the device location for the camera. CameraSettings names the class to use and makes
 * an instance through its no-argument constructor.
 */
interface LocationSource
