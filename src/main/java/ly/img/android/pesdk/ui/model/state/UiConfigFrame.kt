package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.StringKeyItem

import panelitems.PanelItemList

/**
 * Configuration of the frame tool: the frame items it lists.
 */
open class UiConfigFrame : ImglySettings {

    // region static
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigFrame> {
            override fun createFromParcel(source: Parcel): UiConfigFrame = UiConfigFrame(source)

            override fun newArray(size: Int): Array<UiConfigFrame?> = arrayOfNulls(size)
        }
    }
    // endregion

    //region Settings
    /**
     * The frame items, in display order. Empty until a frame pack is set.
     */
    val frameList: PanelItemList by ImglySettings.DefaultSettingProperty(
        PanelItemList(), PanelItemList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    //endregion

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * Replaces the listed frame items with the given ones.
     */
    fun setFrameList(items: Collection<StringKeyItem?>) {
        frameList.setItems(ArrayList(items))
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()
}
