package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

import panelitems.PanelItemList
import configuration.ToolType

/**
 * Starts with an empty clip list. Availability is tied to ToolType.VIDEO_LIBRARY through a final
 * override, so subclasses cannot change it.
 */
open class UiConfigVideoLibrary(parcel: Parcel? = null) : ImglySettings(parcel) {

    // region static
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigVideoLibrary> {
            override fun createFromParcel(
                source: Parcel
            ): UiConfigVideoLibrary = UiConfigVideoLibrary(source)

            override fun newArray(size: Int): Array<UiConfigVideoLibrary?> {
                return arrayOfNulls(size)
            }
        }
    }
    // endregion

    //region Settings
    private var videoClipListsValue: PanelItemList by ImglySettings.DefaultSettingProperty(
        PanelItemList(), PanelItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
    /**
     * Exposes the backing list directly, so additions through this getter modify the stored
     * setting.
     */
    val videoClipLists: PanelItemList get() = videoClipListsValue
    //endregion

    final override fun isToolEnabled(): Boolean = isFlagSet(ToolType.VIDEO_LIBRARY)

    /**
     * Like UiConfigObviLix, this config reports itself as not persistable.
     */
    override fun isPersistable(): Boolean {
        return false
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()
}
