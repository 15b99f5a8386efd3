/*
 * Holds the brush tool's settings as ImglySettings delegated properties. Three item lists get
 * defaults built in apply/also blocks when an instance is constructed, and four Float settings
 * hold the slider ranges. defaultBrushColor is not stored here: it reads and writes the shared
 * BrushSettings.defaultColor. The colour option in actionList receives that value once, at
 * construction, so a later change through defaultBrushColor does not alter the Int already passed
 * to that item.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import brushresources.ImageResourceIds
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import app.resourceids.MiscResourceIds
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.BrushColorItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorRatioItem
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.ItemsHelper
import ly.img.android.pesdk.utils.DataSourceArrayList
import resources.ColorLabels
import uiresources.DrawableIds

/**
 * Configuration of the brush tool: its options (1 hardness, 4 colour, 5 size), its quick options
 * (7 delete, 6 bring to front, 3 undo, 2 redo), the colours of the colour tool and the slider
 * limits of size and hardness.
 */
open class UiConfigBrush : ImglySettings {

    // region static
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigBrush> {
            // Restoration is delegated to the protected parcel constructor and from there to
            // ImglySettings.
            override fun createFromParcel(source: Parcel): UiConfigBrush = UiConfigBrush(source)

            // Elements stay null until the caller fills them.
            override fun newArray(size: Int): Array<UiConfigBrush?> = arrayOfNulls(size)
        }
    }
    // endregion

    //region Settings
    /**
     * The options of the brush tool.
     */
    val actionList: DataSourceArrayList<IntegerOptionItem> by ImglySettings.DefaultSettingProperty(
        DataSourceArrayList<IntegerOptionItem>().apply {
            // Reads BrushSettings.defaultColor at the moment this instance's initializers run and
            // passes that Int to the item.
            add(BrushColorItem(4, BrushSettings.defaultColor))
            // The size option takes its icon from MiscResourceIds, while hardness uses
            // DrawableIds.
            add(IntegerOptionItem(5, ImageResourceIds.size, ImageSource.create(MiscResourceIds.resId)))
            add(IntegerOptionItem(1, ImageResourceIds.fillHardness, ImageSource.create(DrawableIds.hardnessIcon)))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /**
     * The quick options of the brush tool.
     */
    val quickOptionList: DataSourceArrayList<IntegerOptionItem> by ImglySettings.DefaultSettingProperty(
        DataSourceArrayList<IntegerOptionItem>().apply {
            // Each inner list is one group: delete, to-front, and undo/redo together.
            // ItemsHelper.fillGrouped decides how the groups are laid into this list.
            ItemsHelper.fillGrouped(
                this,
                listOf(
                    listOf(ImageSourceItem(7, ImageResourceIds.delete, ImageSource.create(DrawableIds.deleteIcon))),
                    listOf(ImageSourceItem(6, ImageResourceIds.toFront, ImageSource.create(DrawableIds.toFrontIcon))),
                    listOf(ActionItem(3, DrawableIds.undoIcon, false), ActionItem(2, DrawableIds.redoIcon, false))
                )
            )
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /**
     * The colours of the brush colour tool; the first entry is the pipette.
     */
    val colorList: DataSourceArrayList<ColorItem> by ImglySettings.DefaultSettingProperty(
        DataSourceArrayList<ColorItem>().also {
            // The pipette item takes only a label and carries no ColorConfig.
            it.add(ColorRatioItem(ColorLabels.colorPicker))
            // 0xFFFFFFFF is a Long literal in Kotlin because it exceeds Int.MAX_VALUE. toInt()
            // keeps the low 32 bits, giving -1, the ARGB Int for opaque white.
            it.add(ColorItem(ColorLabels.white, ColorConfig(0xFFFFFFFF.toInt())))
            it.add(ColorItem(ColorLabels.gray, ColorConfig(0xFF7D7D7D.toInt())))
            // 0xFF000000.toInt() is -16777216: alpha FF with all colour channels zero.
            it.add(ColorItem(ColorLabels.black, ColorConfig(0xFF000000.toInt())))
            it.add(ColorItem(ColorLabels.lightBlue, ColorConfig(0xFF66CCFF.toInt())))
            it.add(ColorItem(ColorLabels.blue, ColorConfig(0xFF6686FF.toInt())))
            it.add(ColorItem(ColorLabels.purple, ColorConfig(0xFF8666FF.toInt())))
            it.add(ColorItem(ColorLabels.violet, ColorConfig(0xFFBD67E3.toInt())))
            it.add(ColorItem(ColorLabels.pink, ColorConfig(0xFFFF65CB.toInt())))
            it.add(ColorItem(ColorLabels.red, ColorConfig(0xFFE75050.toInt())))
            it.add(ColorItem(ColorLabels.orange, ColorConfig(0xFFF28855.toInt())))
            it.add(ColorItem(ColorLabels.gold, ColorConfig(0xFFFECC66.toInt())))
            it.add(ColorItem(ColorLabels.yellow, ColorConfig(0xFFFFF763.toInt())))
            it.add(ColorItem(ColorLabels.lime, ColorConfig(0xFFCBFF65.toInt())))
            it.add(ColorItem(ColorLabels.green, ColorConfig(0xFF9CEF96.toInt())))
            it.add(ColorItem(ColorLabels.turquoise, ColorConfig(0xFF54FFEA.toInt())))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /**
     * The smallest brush size the slider offers, relative to the longer side of the image.
     */
    var minimumSize: Float by ImglySettings.DefaultSettingProperty(
        0.01f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /**
     * Upper end of the size slider, paired with minimumSize (0.01 to 0.25 by default).
     * Float::class.javaObjectType passes the boxed java.lang.Float class, not primitive float.
     */
    var maximumSize: Float by ImglySettings.DefaultSettingProperty(
        0.25f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /**
     * Lower end of the hardness slider. It is 0 by default and pairs with maximumHardness.
     */
    var minimumHardness: Float by ImglySettings.DefaultSettingProperty(
        0f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /**
     * Upper end of the hardness slider, so hardness spans 0 to 1 by default.
     */
    var maximumHardness: Float by ImglySettings.DefaultSettingProperty(
        1f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    //endregion

    /**
     * The colour a brush paints with until the user picks one ([BrushSettings.defaultColor]).
     */
    var defaultBrushColor: Int
        get() = BrushSettings.defaultColor
        set(value) {
            // Writes the shared BrushSettings value, so every reader of BrushSettings.defaultColor
            // sees the change, not only this config.
            BrushSettings.defaultColor = value
        }

    /**
     * All settings start from the defaults given to their delegates.
     */
    constructor() : super()

    /**
     * Protected, so restoring from a parcel goes through CREATOR or a subclass.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * The copy comes back as Any and must be cast to UiConfigBrush.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()
}
