package ly.img.android.pesdk.backend.model.constant

/**
 * The file format of an export. [AUTO] is decided at export time from the source: a video gives
 * MP4, a PNG or GIF image or a transparent result gives PNG, any other image JPEG.
 *
 * @property fileSuffix the suffix of a file in this format, with its dot
 */
enum class ExportFormat(val fileSuffix: String) {
    AUTO(""),
    VIDEO_MP4(".mp4"),
    IMAGE_PNG(".png"),
    IMAGE_JPEG(".jpg")
}
