/*
 * Holds the adjustment tool's settings as ImglySettings delegated properties, each given its
 * default list in an apply block that runs when an instance is built. Items enter optionList in
 * the order they are added, and their ids are neither sorted nor contiguous. getItem scans that
 * list with firstOrNull, so an id added twice resolves to its first entry. Parcel restore runs
 * through CREATOR into the protected parcel constructor, and ImglySettings reads the state back.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import adjustmentresources.AdjustmentIcons
import adjustmentresources.AdjustmentLabels
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AdjustmentItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import uiresources.DrawableIds

/**
 * Configuration of the adjustment tool: the adjustments it lists (the item value is the adjustment
 * id the tool panel dispatches on, 14 = reset) and its quick options (0 undo, 1 redo).
 */
open class UiConfigAdjustment : ImglySettings {

    // region static
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigAdjustment> {
            // Hands the parcel to the protected constructor, so all restore logic lives in
            // ImglySettings.
            override fun createFromParcel(source: Parcel): UiConfigAdjustment = UiConfigAdjustment(source)

            // The returned array holds only nulls until the caller fills it.
            override fun newArray(size: Int): Array<UiConfigAdjustment?> = arrayOfNulls(size)
        }
    }
    // endregion

    //region Settings
    /**
     * The adjustment items, in display order.
     */
    val optionList: DataSourceArrayList<AdjustmentItem> by ImglySettings.DefaultSettingProperty(
        DataSourceArrayList<AdjustmentItem>().apply {
            // Reset comes first and takes its icon from DrawableIds, not AdjustmentIcons like the
            // rest.
            add(AdjustmentItem(14, AdjustmentLabels.reset, ImageSource.create(DrawableIds.reset)))
            add(AdjustmentItem(4, AdjustmentLabels.brightness, ImageSource.create(AdjustmentIcons.brightness)))
            add(AdjustmentItem(5, AdjustmentLabels.contrast, ImageSource.create(AdjustmentIcons.contrast)))
            add(AdjustmentItem(6, AdjustmentLabels.saturation, ImageSource.create(AdjustmentIcons.saturation)))
            add(AdjustmentItem(7, AdjustmentLabels.clarity, ImageSource.create(AdjustmentIcons.clarity)))
            // List order, not id, sets the position: shadows (11) is shown before highlights (9).
            add(AdjustmentItem(11, AdjustmentLabels.shadows, ImageSource.create(AdjustmentIcons.shadows)))
            add(AdjustmentItem(9, AdjustmentLabels.highlights, ImageSource.create(AdjustmentIcons.highlights)))
            add(AdjustmentItem(8, AdjustmentLabels.exposure, ImageSource.create(AdjustmentIcons.exposure)))
            // Gamma has the lowest adjustment id here (3) but sits eighth in the list.
            add(AdjustmentItem(3, AdjustmentLabels.gamma, ImageSource.create(AdjustmentIcons.gamma)))
            add(AdjustmentItem(10, AdjustmentLabels.blacks, ImageSource.create(AdjustmentIcons.blacks)))
            add(AdjustmentItem(12, AdjustmentLabels.whites, ImageSource.create(AdjustmentIcons.whites)))
            // Temperature carries the highest id (15) and is added after whites (12).
            add(AdjustmentItem(15, AdjustmentLabels.temperature, ImageSource.create(AdjustmentIcons.temperature)))
            add(AdjustmentItem(13, AdjustmentLabels.sharpness, ImageSource.create(AdjustmentIcons.sharpness)))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /**
     * The quick options of the adjustment tool.
     */
    val quickOptionList: DataSourceArrayList<ToggleOptionItem> by ImglySettings.DefaultSettingProperty(
        DataSourceArrayList<ToggleOptionItem>().apply {
            // Quick options take a string resource label and a drawable, unlike the ImageSource
            // icons of the adjustment items.
            add(ToggleOptionItem(0, R.string.imgly_label_undo, DrawableIds.undo))
            add(ToggleOptionItem(1, R.string.imgly_label_redo, DrawableIds.redo))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    //endregion

    constructor() : super()

    /**
     * Protected, so outside code restores instances only through CREATOR or a subclass.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * The listed item of the adjustment [id], or null when it is not listed.
     */
    fun getItem(id: Int): AdjustmentItem? = optionList.firstOrNull { it.value == id }

    /**
     * Returns Any, so callers must cast the copy back to UiConfigAdjustment.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()
}
