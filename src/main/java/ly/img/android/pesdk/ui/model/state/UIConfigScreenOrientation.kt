package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Set which screen orientation will be forced to the an editor screen
 *
 * Default is [UIConfigScreenOrientation.Mode.MANIFEST].
 */
open class UIConfigScreenOrientation : ImglySettings {

    /**
     * Defaults to MANIFEST, uses RevertStrategy NONE, and carries one event name string.
     */
    private val modeSetting = DefaultSettingProperty(
            Mode.MANIFEST,
            Mode::class.java,
            RevertStrategy.NONE,
            true,
            arrayOf("UIConfigScreenOrientation.ORIENTATION_MODE_CHANGE"),
            null,
            null,
            null,
            null,
            null
    )
    /**
     * The orientation mode to use
     */
    var mode: Mode by modeSetting

    /**
     * The value of the runtime manifest, this is only for internal use.
     */
    private val manifestValueSetting = DefaultSettingProperty<Int?>(
            null,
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
     * Stored as a boxed Integer (javaObjectType) so it can hold null. It stays null until
     * assigned.
     */
    internal var manifestValue: Int? by manifestValueSetting

    /**
     * The list of possible orientation modes.
     * The [value] is equal to android.content.pm.ActivityInfo.SCREEN_ORIENTATION_XXXX of the Mode name.
     */
    enum class Mode(val value: Int) {
        /**
         * Equal to android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
         */
        PORTRAIT(1),
        /**
         * Equal to android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
         */
        LANDSCAPE(0),
        /**
         * Equal to android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
         */
        SENSOR(4),
        /**
         * Equal to android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED
         */
        LOCKED(14),
        /**
         * The value defined in AndroidManifest will be used.
         */
        MANIFEST(-1)
    }


    /**
     * @param parcel an optional parcel to restore the settings from.
     */
    @JvmOverloads
    constructor(parcel: Parcel? = null) : super(parcel)

    /**
     * Parcel needs the CREATOR field to rebuild instances of this class.
     */
    companion object {
        /*
         * It is required to create a CREATOR field that will tell Parcel how to create
         * instances of this class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UIConfigScreenOrientation> = object : Parcelable.Creator<UIConfigScreenOrientation> {
            // Restores through the parcel constructor, the same path as a fresh instance with
            // saved values.
            override fun createFromParcel(source: Parcel): UIConfigScreenOrientation {
                return UIConfigScreenOrientation(source)
            }

            // Returns an array of the given size with every slot null.
            override fun newArray(size: Int): Array<UIConfigScreenOrientation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
