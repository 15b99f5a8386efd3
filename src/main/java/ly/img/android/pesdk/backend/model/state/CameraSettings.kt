/*
 * Holds capture options as properties delegated to DefaultSettingProperty: whether to open the
 * editor after capture, a background color array, an optional location-source class, and the
 * output folder, name, URI and type. All of them are read-only in this class.
 * CameraState.prepareOutputUri reads the output fields, and createLocationSource turns the stored
 * class into a new object.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.camera.LocationSource
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class CameraSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    open val doOpenEditorAfterCapture: Boolean by DefaultSettingProperty(
        true, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    val backgroundColor: FloatArray by DefaultSettingProperty(
        floatArrayOf(0f, 0f, 0f, 1f), FloatArray::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Private, so it is read only through createLocationSource; any class stored here needs an
     * accessible no-argument constructor.
     */
    private val gpsLocationProviderClass: Class<out LocationSource>? by DefaultSettingProperty(
        null, Class::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Builds a fresh instance on each call through reflection. It returns null when no class is
     * set, when the class can't be instantiated (for example an abstract class or one without a
     * nullary constructor), or when its constructor is inaccessible; the last two cases print the
     * stack trace first.
     */
    fun createLocationSource(): LocationSource? {
        return try {
            gpsLocationProviderClass?.newInstance()
        } catch (e: InstantiationException) {
            e.printStackTrace()
            null
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            null
        }

    }

    val outputFolder: String? by DefaultSettingProperty(
        null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    val outputName: String? by DefaultSettingProperty(
        null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    val outputUri: Uri? by DefaultSettingProperty(
        null, Uri::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Decides which output fields CameraState.prepareOutputUri uses: TEMP ignores them, USER_URI
     * takes outputUri, and GALLERY_URI takes outputFolder and outputName.
     */
    val outputType: OutputType by DefaultSettingProperty(
        OutputType.TEMP, OutputType::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    override fun canUndo() = false

    override fun describeContents() = 0
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CameraSettings> {
            override fun createFromParcel(source: Parcel): CameraSettings {
                return CameraSettings(source)
            }

            override fun newArray(size: Int): Array<CameraSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
