package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import model.ImageSize
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Arguments and options for the export and saving of the resulting video.
 */
open class VideoEditorSaveSettings(parcel: Parcel? = null) : SaveSettings(parcel) {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoEditorSaveSettings> =
            object : Parcelable.Creator<VideoEditorSaveSettings> {
                override fun createFromParcel(source: Parcel): VideoEditorSaveSettings =
                    VideoEditorSaveSettings(source)

                override fun newArray(size: Int): Array<VideoEditorSaveSettings?> = arrayOfNulls(size)
            }

        /**
         * Default value of the export size.
         */
        @JvmField
        val DEFAULT_EXPORT_FORMAT: ImageSize = ImageSize.DEFAULT
    }

    /**
     * The bit rate you want the exported video to have.
     */
    var bitRate: Int by
        ImglySettings.DefaultSettingProperty(
            -1,
            Int::class.javaObjectType,
            RevertStrategy.NONE,
            true,
            arrayOf(),
            null,
            null,
            null,
            null,
            null
        )

    /**
     * The bit rate per pixel you want the exported video to have, or null.
     */
    var bitsPerPixel: Float? by
        ImglySettings.DefaultSettingProperty(
            null,
            Float::class.javaObjectType,
            RevertStrategy.NONE,
            true,
            arrayOf(),
            null,
            null,
            null,
            null,
            null
        )

    /**
     * The export size your export video will get scaled to.
     */
    var exportSize: ImageSize by
        ImglySettings.DefaultSettingProperty(
            DEFAULT_EXPORT_FORMAT,
            ImageSize::class.java,
            RevertStrategy.NONE,
            true,
            arrayOf(),
            null,
            null,
            null,
            null,
            null
        )

    /**
     * The interval in seconds between two I-frames.
     */
    var iFrameIntervalInSeconds: Int by
        ImglySettings.DefaultSettingProperty(
            2,
            Int::class.javaObjectType,
            RevertStrategy.NONE,
            true,
            arrayOf(),
            null,
            null,
            null,
            null,
            null
        )
    var allowFastTrim: Boolean by
        ImglySettings.DefaultSettingProperty(
            false,
            Boolean::class.javaObjectType,
            RevertStrategy.NONE,
            true,
            arrayOf(),
            null,
            null,
            null,
            null,
            null
        )
    var allowOrientationMatrixMetadata: Boolean by
        ImglySettings.DefaultSettingProperty(
            false,
            Boolean::class.javaObjectType,
            RevertStrategy.NONE,
            true,
            arrayOf(),
            null,
            null,
            null,
            null,
            null
        )
    /**
     * This is read-only here, so it stays at its default of -1 unless set through the settings
     * machinery.
     */
    val exportFrameRate: Int by
        ImglySettings.DefaultSettingProperty(
            -1,
            Int::class.javaObjectType,
            RevertStrategy.NONE,
            true,
            arrayOf(),
            null,
            null,
            null,
            null,
            null
        )

    /**
     * Clone is made public so callers outside the hierarchy can copy the settings.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    @JvmName("applyExportFormat")
    fun setExportFormat(exportFormat: ExportFormat) {
        // The setter of exportFormat is protected in SaveSettings; hosts set the format here.
        this.exportFormat = exportFormat
    }
}
