package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.exif.modes.DefaultExifMode
import ly.img.android.pesdk.backend.exif.modes.ExifMode
import ly.img.android.pesdk.backend.model.constant.ImageExportFormat
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * Settings for saving the edited image.
 */
open class PhotoEditorSaveSettings : SaveSettings {
  /**
   * Exif mode for generated images.
   */
  val exifMode: ExifMode by DefaultSettingProperty(
    default = DefaultExifMode(),
    cls = ExifMode::class.java, revertStrategy = RevertStrategy.NONE, keyNames = emptyArray()
  )

  /**
   * Defines the quality of the generated JPEG 0 is bad quality small file size - 100 is high quality big file size
   */
  var jpegQuality: Int by DefaultSettingProperty(
    default = 80,
    cls = Integer::class.java, revertStrategy = RevertStrategy.NONE, keyNames = arrayOf("AbstractSaveSettings.JPEG_QUALITY")
  )

  /**
   * Sets the export format from the given image export format.
   *
   * @param imageExportFormat the format you want to save.
   */
  fun applyImageExportFormat(imageExportFormat: ImageExportFormat) {
    // exportFormat has a protected setter in SaveSettings, so callers outside the hierarchy change
    // it here. The value is taken from the given ImageExportFormat.
    exportFormat = imageExportFormat.exportFormat
  }

  override fun clone(): Any {
    return super.clone()
  }

  @JvmOverloads
  constructor(parcel: Parcel? = null) : super(parcel)

  companion object {

    // Android expects a static CREATOR field on Parcelable classes, and @JvmField exposes it as
    // one.
    @JvmField
    val CREATOR: Parcelable.Creator<PhotoEditorSaveSettings> = object : Parcelable.Creator<PhotoEditorSaveSettings> {
      // Restores the settings through the Parcel constructor.
      override fun createFromParcel(source: Parcel): PhotoEditorSaveSettings? {
        return PhotoEditorSaveSettings(source)
      }

      override fun newArray(size: Int): Array<PhotoEditorSaveSettings?> {
        return arrayOfNulls(size)
      }
    }
  }
}
