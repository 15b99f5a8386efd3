/*
 * Tracks live camera state. Flash mode, lens facing and an HDR flag are kept in preferences
 * through PrefConfigs, so they are read from there rather than held in fields. UI events are
 * announced by notifyChange with string event names that listeners match on. prepareOutputUri
 * works out where the next photo goes from CameraSettings.outputType and stores that in outputUri
 * before it calls back.
 */
package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import camera.CameraFacing
import camera.FlashMode
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.BooleanProperty
import ly.img.android.pesdk.utils.EnumProperty
import ly.img.android.pesdk.utils.MediaSaver
import ly.img.android.pesdk.utils.PrefConfigs
import java.io.File
import java.io.IOException

open class CameraState(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Each constant's name becomes its preference key and its argument is passed as the config
     * value, so renaming a constant points it at a different stored preference.
     */
    private enum class PrefKey(value: Any) : PrefConfigs.ConfigKey {
        HDR_ON(false),
        FLASH_MODE(FlashMode.AUTO),
        CAMERA_FACING(CameraFacing.BACK);

        override val config = PrefConfigs.PrefConfig(name, value)
    }

    private val hdrPref = BooleanProperty(PrefKey.HDR_ON)
    private val flashModePref = EnumProperty(PrefKey.FLASH_MODE)
    private val cameraFacingPref = EnumProperty(PrefKey.CAMERA_FACING)


    /**
     * There is no backing field: every read casts whatever the preference currently holds.
     */
    open val cameraFacing: CameraFacing get() = cameraFacingPref.value as CameraFacing
    open val flashMode: FlashMode get() = flashModePref.value as FlashMode

    /**
     * Stays null until prepareOutputUri assigns it, so read it only after onSuccess.
     */
    var outputUri: Uri? = null

    open fun onPictureTake() {
        notifyChange("CameraState.PICTURE_TAKE")
    }

    open fun onPictureTaken() {
        notifyChange("CameraState.PICTURE_TAKEN")
    }

    open fun onPhotoRollOpened() {
        notifyChange("CameraState.PHOTO_ROLL_OPEN")
    }

    open fun onPhotoRollCanceled() {
        notifyChange("CameraState.PHOTO_ROLL_CANCELED")
    }

    /**
     * The preference is written before the event, so listeners that read cameraFacing already see
     * the new side; setFlashMode follows the same order.
     */
    open fun setCameraFacing(cameraFacing: CameraFacing) {
        cameraFacingPref.value = cameraFacing
        notifyChange("CameraState.CAMERA_FACE_SWITCH")
    }

    open fun setFlashMode(flashMode: FlashMode) {
        flashModePref.value = flashMode
        notifyChange("CameraState.FLASH_MODE")
    }

    open fun onReady() {
        notifyChange("CameraState.IS_READY")
    }

    open fun onFilterPanelClosed() {
        notifyChange("CameraState.FILTER_PANEL_CLOSE")
    }

    open fun onFilterPanelOpened() {
        notifyChange("CameraState.FILTER_PANEL_OPEN")
    }

    /**
     * Sets outputUri before calling back, so callbacks can read it.
     */
    open fun prepareOutputUri(activity: Activity, onError: () -> Unit, onSuccess: () -> Unit) {
        val settings = getSettings(CameraSettings::class.java)

        // Any other output type falls into the empty else branch, so neither callback runs.
        when (settings.outputType) {
            // Creates an empty file named imgly_ plus a generated part and .jpg in the system temp
            // directory. On IOException, outputUri keeps its previous value and onError runs.
            OutputType.TEMP -> try {
                outputUri = Uri.fromFile(File.createTempFile("imgly_", ".jpg"))
                onSuccess()
            } catch (e: IOException) {
                e.printStackTrace()
                onError()
            }
            // Copies the configured URI as it is and reports success without checking it for null.
            OutputType.USER_URI -> {
                outputUri = settings.outputUri
                onSuccess()
            }
            // A null folder becomes an empty string, and a null name falls back to the current
            // time in milliseconds before placeholders are replaced. The callbacks run only when
            // MediaSaver delivers the URI.
            OutputType.GALLERY_URI -> MediaSaver.createOutputUri(
                activity, ExportFormat.IMAGE_JPEG, settings.outputFolder ?: "",
                SaveSettings.placeholderReplacer(settings.outputName ?: System.currentTimeMillis().toString())
            ) {
                // A missing uri means the gallery entry could not be created
                outputUri = it
                if (outputUri == null) {
                    onError()
                } else {
                    onSuccess()
                }
            }
            else -> {}
        }
    }

    override fun canUndo() = false

    override fun describeContents() = 0
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CameraState> {
            override fun createFromParcel(source: Parcel): CameraState {
                return CameraState(source)
            }

            override fun newArray(size: Int): Array<CameraState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
