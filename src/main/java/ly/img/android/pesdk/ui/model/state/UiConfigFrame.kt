package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList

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

    /**
     * The options of the frame option tool: 5 replace frame, 3 width, 4 opacity.
     */
    val optionList: DataSourceArrayList<IntegerOptionItem> by ImglySettings.DefaultSettingProperty(
        DataSourceArrayList<IntegerOptionItem>().apply {
            add(IntegerOptionItem(5, R.string.imgly_frame_option_replace, ImageSource.create(R.drawable.imgly_icon_replace)))
            add(IntegerOptionItem(3, R.string.imgly_frame_option_width, ImageSource.create(R.drawable.imgly_icon_option_brush_size)))
            add(IntegerOptionItem(4, R.string.imgly_frame_option_opacity, ImageSource.create(R.drawable.imgly_icon_opacity)))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /**
     * The quick options of the frame option tool: 0 bring to front, 2 undo, 1 redo.
     */
    val quickOptionList: DataSourceArrayList<IntegerOptionItem> by ImglySettings.DefaultSettingProperty(
        DataSourceArrayList<IntegerOptionItem>().apply {
            add(ToggleOptionItem(0, R.string.imgly_label_to_front, R.drawable.imgly_icon_to_front))
            add(ToggleOptionItem(2, R.string.imgly_label_undo, R.drawable.imgly_icon_undo))
            add(ToggleOptionItem(1, R.string.imgly_label_redo, R.drawable.imgly_icon_redo))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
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
