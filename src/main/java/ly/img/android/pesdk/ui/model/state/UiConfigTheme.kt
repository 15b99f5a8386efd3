/*
 * Stores a single integer theme setting, defaulting to 0, in an ImglySettings delegate with
 * RevertStrategy.NONE, and recreates itself from a Parcel through CREATOR.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class UiConfigTheme : ImglySettings {

    // region static
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigTheme> {
            override fun createFromParcel(
                source: Parcel
            ): UiConfigTheme = UiConfigTheme(source)

            override fun newArray(size: Int): Array<UiConfigTheme?> {
                return arrayOfNulls(size)
            }
        }
    }
    // endregion

    //region Settings
    var theme: Int by ImglySettings.DefaultSettingProperty(
        0, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    //endregion

    constructor() : super()

    /**
     * Protected, so outside code builds instances with the no-argument constructor, while CREATOR
     * uses this one to restore from a parcel.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()
}
