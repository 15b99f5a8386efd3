package ly.img.android.pesdk.backend.model.constant

/**
 * The image formats a photo can be exported in.
 *
 * @property exportFormat the export format that writes it
 */
enum class ImageExportFormat(val exportFormat: ExportFormat) {
    /** Decided from the source, see [ExportFormat.AUTO]. */
    AUTO(ExportFormat.AUTO),
    JPEG(ExportFormat.IMAGE_JPEG),
    PNG(ExportFormat.IMAGE_PNG)
}
