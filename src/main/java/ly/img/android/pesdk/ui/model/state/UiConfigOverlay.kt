package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import blending.BlendMode

import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.BlendModeItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem

import panelitems.PanelItemList

/**
 * Configuration of the overlay tool: the overlay items it lists and the blend modes offered for
 * them.
 */
open class UiConfigOverlay : ImglySettings {

    // region static
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigOverlay> {
            override fun createFromParcel(source: Parcel): UiConfigOverlay = UiConfigOverlay(source)

            override fun newArray(size: Int): Array<UiConfigOverlay?> = arrayOfNulls(size)
        }
    }
    // endregion

    //region Settings
    /**
     * The overlay items, in display order. Empty until a overlay pack is set.
     */
    val overlayList: PanelItemList by ImglySettings.DefaultSettingProperty(
        PanelItemList(), PanelItemList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /**
     * The blend modes offered for an overlay, in display order.
     */
    val blendModeList: PanelItemList by ImglySettings.DefaultSettingProperty(
        PanelItemList().apply {
            add(BlendModeItem(R.string.imgly_blend_mode_normal, BlendMode.NORMAL))
            add(BlendModeItem(R.string.imgly_blend_mode_overlay, BlendMode.OVERLAY))
            add(BlendModeItem(R.string.imgly_blend_mode_hard_light, BlendMode.HARD_LIGHT))
            add(BlendModeItem(R.string.imgly_blend_mode_soft_light, BlendMode.SOFT_LIGHT))
            add(BlendModeItem(R.string.imgly_blend_mode_multiply, BlendMode.MULTIPLY))
            add(BlendModeItem(R.string.imgly_blend_mode_darken, BlendMode.DARKEN))
            add(BlendModeItem(R.string.imgly_blend_mode_color_burn, BlendMode.COLOR_BURN))
            add(BlendModeItem(R.string.imgly_blend_mode_screen, BlendMode.SCREEN))
            add(BlendModeItem(R.string.imgly_blend_mode_lighten, BlendMode.LIGHTEN))
        },
        PanelItemList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    //endregion

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * Replaces the listed overlay items with the given ones.
     */
    fun setOverlayList(items: Collection<StringKeyItem?>) {
        overlayList.setItems(ArrayList(items))
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()
}
