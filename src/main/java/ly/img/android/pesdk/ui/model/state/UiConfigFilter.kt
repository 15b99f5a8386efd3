package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.StringKeyItem

import panelitems.PanelItemList

/**
 * Configuration of the filter tool: the filter items it lists.
 */
open class UiConfigFilter : ImglySettings {

    // region static
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigFilter> {
            override fun createFromParcel(source: Parcel): UiConfigFilter = UiConfigFilter(source)

            override fun newArray(size: Int): Array<UiConfigFilter?> = arrayOfNulls(size)
        }
    }
    // endregion

    //region Settings
    /**
     * The filter items, in display order. Empty until a filter pack is set.
     */
    val filterList: PanelItemList by ImglySettings.DefaultSettingProperty(
        PanelItemList(), PanelItemList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    //endregion

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * Replaces the listed filter items with the given ones.
     */
    fun setFilterList(items: Collection<StringKeyItem?>) {
        filterList.setItems(ArrayList(items))
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()
}
