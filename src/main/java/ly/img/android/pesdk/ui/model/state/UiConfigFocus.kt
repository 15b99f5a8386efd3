package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.FocusItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Configuration of the focus tool: the focus modes it lists (item values 0 none, 1 radial,
 * 2 mirrored, 3 linear, 4 gaussian).
 */
open class UiConfigFocus : ImglySettings {

    // region static
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigFocus> {
            override fun createFromParcel(source: Parcel): UiConfigFocus = UiConfigFocus(source)

            override fun newArray(size: Int): Array<UiConfigFocus?> = arrayOfNulls(size)
        }
    }
    // endregion

    //region Settings
    /**
     * The focus mode items, in display order.
     */
    val focusList: DataSourceArrayList<FocusItem> by ImglySettings.DefaultSettingProperty(
        DataSourceArrayList<FocusItem>().apply {
            add(FocusItem(0))
            add(FocusItem(1))
            add(FocusItem(2))
            add(FocusItem(3))
            add(FocusItem(4))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    //endregion

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()
}
