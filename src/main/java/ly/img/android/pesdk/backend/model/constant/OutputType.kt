package ly.img.android.pesdk.backend.model.constant

/**
 * Where an export or a capture is written.
 */
enum class OutputType {
    /** A temporary file of the app. */
    TEMP,
    /** A Uri given by the host. */
    USER_URI,
    /** A new entry in the gallery. */
    GALLERY_URI
}
