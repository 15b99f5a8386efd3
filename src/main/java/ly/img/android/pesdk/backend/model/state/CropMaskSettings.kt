package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Maintains the status in reference to the current mask.
 */
open class CropMaskSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    // region FIELDS

    /**
     * Holds the current CropMask radius.
     */
    private var radius: Int by ImglySettings.DefaultSettingProperty(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("CropMaskSettings.RADIUS"),
        null, null, null, null, null
    )

    // endregion

    // region Cloning API
    /**
     * {@inheritDoc}
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Made public for callers outside the class hierarchy; the copy is made entirely by the
        // superclass.
        return super.clone()
    }
    // endregion

    // region Parcelable
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CropMaskSettings> = object : Parcelable.Creator<CropMaskSettings> {
            /**
             * {@inheritDoc}
             */
            override fun createFromParcel(source: Parcel): CropMaskSettings = CropMaskSettings(source)

            /**
             * {@inheritDoc}
             */
            override fun newArray(size: Int): Array<CropMaskSettings?> = arrayOfNulls(size)
        }

    }
    // endregion
}
