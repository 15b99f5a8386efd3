package ly.img.android.camera

/**
 * Told by the [CameraController] when the camera preview size or the device orientation changes.
 */
interface SizeChangedListener {
    fun onSizeChanged(orientation: Int, width: Int, height: Int)
}
