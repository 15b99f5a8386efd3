/*
 * Holds two mutable canvas options, declared with false for moving sprites without selecting them
 * and true for selecting sprites automatically. Unlike the camera classes, it keeps the inherited
 * canUndo and describeContents.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class CanvasSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    var moveSpritesWithoutSelection: Boolean by DefaultSettingProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    var autoSelectSprites: Boolean by DefaultSettingProperty(
        true, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        /**
         * Static creator that Android uses to rebuild these settings from a Parcel.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<CanvasSettings> {
            override fun createFromParcel(source: Parcel): CanvasSettings {
                return CanvasSettings(source)
            }

            override fun newArray(size: Int): Array<CanvasSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
