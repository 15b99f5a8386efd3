package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.CropItem
import ly.img.android.pesdk.ui.panels.item.CropResetItem

import panelitems.PanelItemList

/**
 * Configuration of the crop tool: the aspect ratios it offers and when the editor opens it at
 * start.
 */
open class UiConfigAspect : ImglySettings {

    /**
     * When the editor opens the crop tool by itself after loading.
     */
    enum class ShowMode {
        /** Never opened by itself. */
        SHOW_TOOL_NEVER,
        /** Opened at every start. */
        SHOW_TOOL_ALWAYS,
        /** Opened only when the image does not match one of the offered aspects. */
        SHOW_TOOL_WHEN_CROP_UNMATCHED
    }

    // region static
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigAspect> {
            override fun createFromParcel(source: Parcel): UiConfigAspect = UiConfigAspect(source)

            override fun newArray(size: Int): Array<UiConfigAspect?> = arrayOfNulls(size)
        }
    }
    // endregion

    //region Settings
    /**
     * The items of the crop tool, looked up by the id of their crop ratio. Items without a name
     * show their ratio ("16 : 9").
     */
    val aspectList: PanelItemList by ImglySettings.DefaultSettingProperty(
        PanelItemList().apply {
            add(CropResetItem())
            add(CropItem("imgly_crop_free", R.string.imgly_crop_name_custom))
            add(CropItem("imgly_crop_1_1"))
            add(CropItem("imgly_crop_16_9"))
            add(CropItem("imgly_crop_9_16"))
            add(CropItem("imgly_crop_4_3"))
            add(CropItem("imgly_crop_3_4"))
            add(CropItem("imgly_crop_3_2"))
            add(CropItem("imgly_crop_2_3"))
        },
        PanelItemList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    var toolVisibility: ShowMode by ImglySettings.DefaultSettingProperty(
        ShowMode.SHOW_TOOL_WHEN_CROP_UNMATCHED, ShowMode::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    //endregion

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()
}
