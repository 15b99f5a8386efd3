/*
 * Holds the text design panel settings as ImglySettings delegated properties: the quick option bar
 * entries, the design list, the option panel entries and the text colors, each built once as a
 * default list. defaultTextColor and defaultLayoutId read nullable backing settings. When those
 * are unset, they take a value from the first suitable list entry and store it, so later reads
 * ignore changes to the lists. onAttach runs after the base attach and drops value-8 options from
 * optionList unless configType is VESDK. Instances are rebuilt from a Parcel through CREATOR and
 * the parcel constructor, and they report themselves as not persistable.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import obvilix.ObviLixAnnotation
import obvilix.ObviLixBlocksDark
import obvilix.ObviLixBlocksLight
import obvilix.ObviLixBold
import obvilix.ObviLixBrush
import obvilix.ObviLixCelebrate
import obvilix.ObviLixCelebrateSimple
import obvilix.ObviLixColorBoxes
import obvilix.ObviLixCrossOut
import obvilix.ObviLixEqualWidth
import obvilix.ObviLixEqualWidthFat
import obvilix.ObviLixImpact
import obvilix.ObviLixMegaphone
import obvilix.ObviLixNote
import obvilix.ObviLixOutline
import obvilix.ObviLixTiny

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.SeparatorItem
import ly.img.android.pesdk.ui.panels.item.ColorOptionItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ValueOption
import ly.img.android.pesdk.ui.panels.item.ColorRatioItem
import ly.img.android.pesdk.ui.panels.item.ToggledImageItem
import ly.img.android.pesdk.ui.panels.item.ObviLixItem
import ly.img.android.pesdk.ui.panels.item.NonSelectableImageItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem

import ly.img.android.pesdk.utils.DataSourceArrayList
import panelitems.PanelItemList
import configuration.ConfigType
import textdesignassets.ImageResIds
import textdesignassets.NameResIds
import uiassets.DrawableIds
import uiassets.ColorIds

/**
 * A null parcel, which is the default, creates fresh settings. A non-null parcel is passed to
 * ImglySettings to restore state, which is how CREATOR rebuilds instances.
 */
open class UiConfigObviLix(parcel: Parcel? = null) : ImglySettings(parcel) {

    // region static
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigObviLix> {
            // Goes through the parcel constructor, so ImglySettings does the actual reading of the
            // parcel.
            override fun createFromParcel(
                source: Parcel
            ): UiConfigObviLix = UiConfigObviLix(source)

            // Returns an array of nulls of the requested size for the Parcelable framework to
            // fill.
            override fun newArray(size: Int): Array<UiConfigObviLix?> {
                return arrayOfNulls(size)
            }
        }
    }
    // endregion

    //region Settings

    /**
     * Options of the quick option bar.
     */
    var quickOptionList: DataSourceArrayList<IntegerOptionItem> by ImglySettings.DefaultSettingProperty(
        DataSourceArrayList<IntegerOptionItem>().also { list ->
            list.add(IntegerOptionItem(5))
            // The list keeps the order of the add calls. SeparatorItem, ToggledImageItem,
            // ToggleOptionItem and ActionItem all go into a
            // DataSourceArrayList<IntegerOptionItem>, so each is accepted there as an
            // IntegerOptionItem.
            list.add(IntegerOptionItem(2))

            list.add(SeparatorItem(1))
            list.add(ToggledImageItem(0))

            list.add(ToggleOptionItem(1, NameResIds.KerningOption, DrawableIds.RoundA))
            list.add(SeparatorItem(1))

            list.add(ActionItem(3, DrawableIds.LineSpaceIcon, false))
            list.add(ActionItem(4, DrawableIds.BackgroundIcon, false))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
        /**
         * The setter is private, so code outside the class can change the list's contents but
         * cannot swap in another list.
         */
        private set

    /**
     * List of all text design items.
     */
    val obviLixList: PanelItemList by ImglySettings.DefaultSettingProperty(
        PanelItemList().also { list ->
            list.addItem(ObviLixItem(ObviLixBlocksDark.IDENTIFIER, NameResIds.imgly_text_design_blocks_dark, ImageSource.create(ImageResIds.imgly_mini_font_design_blocks_dark)))
            // Order matters: defaultLayoutId falls back to the identifier at index 0, so the
            // BlocksDark entry added just above is the default layout unless defaultLayoutIdValue
            // is set. Index 0 must be an ObviLixItem, or the cast in defaultLayoutId throws.
            list.addItem(ObviLixItem(ObviLixBold.IDENTIFIER, NameResIds.imgly_text_design_bold, ImageSource.create(ImageResIds.imgly_mini_font_design_bold)))
            list.addItem(ObviLixItem(ObviLixBlocksLight.IDENTIFIER, NameResIds.imgly_text_design_blocks_light, ImageSource.create(ImageResIds.imgly_mini_font_design_blocks_light)))
            list.addItem(ObviLixItem(ObviLixEqualWidth.IDENTIFIER, NameResIds.imgly_text_design_equal_width, ImageSource.create(ImageResIds.imgly_mini_font_design_equal_width)))
            list.addItem(ObviLixItem(ObviLixCrossOut.IDENTIFIER, NameResIds.imgly_text_design_crossed_out, ImageSource.create(ImageResIds.imgly_mini_font_design_crossed_out)))
            list.addItem(ObviLixItem(ObviLixCelebrate.IDENTIFIER, NameResIds.imgly_text_design_celebrate, ImageSource.create(ImageResIds.imgly_mini_font_design_celebrate)))
            list.addItem(ObviLixItem(ObviLixTiny.IDENTIFIER, NameResIds.imgly_text_design_tiny, ImageSource.create(ImageResIds.imgly_mini_font_design_tiny)))
            list.addItem(ObviLixItem(ObviLixNote.IDENTIFIER, NameResIds.imgly_text_design_note, ImageSource.create(ImageResIds.imgly_mini_font_design_note)))
            list.addItem(ObviLixItem(ObviLixAnnotation.IDENTIFIER, NameResIds.imgly_text_design_annotation, ImageSource.create(ImageResIds.imgly_mini_font_design_annotation)))
            list.addItem(ObviLixItem(ObviLixCelebrateSimple.IDENTIFIER, NameResIds.imgly_text_design_celebrate_simple, ImageSource.create(ImageResIds.imgly_mini_font_design_celebrate_simple)))
            list.addItem(ObviLixItem(ObviLixEqualWidthFat.IDENTIFIER, NameResIds.imgly_text_design_equal_width_fat, ImageSource.create(ImageResIds.imgly_mini_font_design_equal_width_fat)))
            list.addItem(ObviLixItem(ObviLixImpact.IDENTIFIER, NameResIds.imgly_text_design_impact, ImageSource.create(ImageResIds.imgly_mini_font_design_impact)))
            list.addItem(ObviLixItem(ObviLixMegaphone.IDENTIFIER, NameResIds.imgly_text_design_megaphone, ImageSource.create(ImageResIds.imgly_mini_font_design_megaphone)))
            list.addItem(ObviLixItem(ObviLixColorBoxes.IDENTIFIER, NameResIds.imgly_text_design_color_boxes, ImageSource.create(ImageResIds.imgly_mini_font_design_color_boxes)))
            list.addItem(ObviLixItem(ObviLixBrush.IDENTIFIER, NameResIds.imgly_text_design_brush, ImageSource.create(ImageResIds.imgly_mini_font_design_brush)))
            // Sixteen designs in total, each tying a design IDENTIFIER to its name resource and
            // preview image.
            list.addItem(ObviLixItem(ObviLixOutline.IDENTIFIER, NameResIds.imgly_text_design_outline, ImageSource.create(ImageResIds.imgly_mini_font_design_outline)))
        },
        PanelItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Options of the text design option panel.
     */
    val optionList: DataSourceArrayList<IntegerOptionItem> by ImglySettings.DefaultSettingProperty(
        DataSourceArrayList<IntegerOptionItem>().also { list ->
            list.add(NonSelectableImageItem(8, NameResIds.SelectColor, ImageSource.create(DrawableIds.imgly_mini_font_design_uxshadow_solid_black)))

            // 0xFFFFFFFF is a Long literal in Kotlin; toInt() keeps the low 32 bits, giving -1 as
            // the Int value.
            list.add(ValueOption(6, 0xFFFFFFFF.toInt()))

            list.add(NonSelectableImageItem(7, NameResIds.UnselectColor, ImageSource.create(ImageResIds.imgly_mini_font_design_select_unselect_color)))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * List of all text colors.
     */
    private val colorListValue: DataSourceArrayList<ColorItem> by ImglySettings.DefaultSettingProperty(
        DataSourceArrayList<ColorItem>().also { list ->
            list.add(ColorOptionItem(ColorIds.ColorWhite, ColorConfig(-1)))
            // defaultTextColor scans from the top of this list, so the white entry added above
            // becomes the fallback color unless it is a ColorRatioItem.
            list.add(ColorOptionItem(ColorIds.ColorBlue, ColorConfig(-8553091)))
            list.add(ColorOptionItem(ColorIds.ColorBlack, ColorConfig(-16777216)))
            list.add(ColorOptionItem(ColorIds.ColorRed, ColorConfig(-10040065)))
            list.add(ColorOptionItem(ColorIds.ColorOrange, ColorConfig(-10057985)))
            list.add(ColorOptionItem(ColorIds.ColorGold, ColorConfig(-7969025)))
            list.add(ColorOptionItem(ColorIds.ColorSkyblue, ColorConfig(-4364317)))
            list.add(ColorOptionItem(ColorIds.ColorPurple, ColorConfig(-39477)))
            list.add(ColorOptionItem(ColorIds.ColorPink, ColorConfig(-1617840)))
            list.add(ColorOptionItem(ColorIds.ColorVivitBlue, ColorConfig(-882603)))
            list.add(ColorOptionItem(ColorIds.ColorVivitLightBlue, ColorConfig(-78746)))
            list.add(ColorOptionItem(ColorIds.ColorVivitLightOrange, ColorConfig(-2205)))
            list.add(ColorOptionItem(ColorIds.ColorVivitYellow, ColorConfig(-3408027)))
            list.add(ColorOptionItem(ColorIds.ColorVivitGreen, ColorConfig(-6492266)))
            list.add(ColorOptionItem(ColorIds.ColorVivitLunacy, ColorConfig(-11206678)))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
    /**
     * Exposes colorListValue under a public ArrayList<ColorItem> type with no setter. The returned
     * list is still mutable, so its contents can be edited through it.
     */
    val textColorList: ArrayList<ColorItem> get() = colorListValue

    /**
     * Null means no default has been chosen yet. Int::class.javaObjectType is the boxed Integer
     * class, which matches the nullable Int. defaultTextColor writes here the first time it falls
     * back to the list.
     */
    private var defaultTextColorValue: Int? by ImglySettings.DefaultSettingProperty(
        null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
    /**
     * Same pattern for defaultLayoutId: null until it is set, or until the first read of
     * defaultLayoutId stores the first design's identifier.
     */
    private var defaultLayoutIdValue: String? by ImglySettings.DefaultSettingProperty(
        null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * The default color to use. Falls back to the first color that is not a [ColorRatioItem]
     * and remembers it.
     */
    val defaultTextColor: Int
        get() = defaultTextColorValue
            ?: if (colorListValue.size > 0) {
                // Example: for [ratio, option A, option B] the loop stops at A. If every entry is
                // a ColorRatioItem, v ends on the last entry, because v is assigned before each
                // check.
                var v: ColorItem? = null
                for (item in colorListValue) {
                    v = item
                    if (item !is ColorRatioItem) {
                        break
                    }
                }
                // v is non-null here because size > 0 makes the loop run at least once. The color
                // is stored in defaultTextColorValue, so later reads skip the scan even if the
                // list changes.
                v!!.config.color.also { defaultTextColorValue = it }
            } else {
                // Reached only when no default was stored and the color list is empty.
                throw RuntimeException("The UiConfigObviLix.textColorList is empty, please provide at minimum" +
                    " one item or set UiConfigObviLix.setDefaultTextColor(int color)")
            }

    /** The default layout to use. */
    val defaultLayoutId: String
        get() = defaultLayoutIdValue
            ?: if (obviLixList.size > 0) {
                (obviLixList[0] as ObviLixItem).identifier.also { defaultLayoutIdValue = it }
            } else {
                // Reached only when no layout id was set and obviLixList is empty. Otherwise
                // the first item's id is cached and reused, even if the list changes later.
                throw RuntimeException("The UiConfigObviLix.obviLixList is empty," +
                    " please provide at minimum one item or set UiConfigObviLix.setDefaultLayoutId((String id)")
            }

    //endregion

    override fun isPersistable(): Boolean {
        return false
    }

    /**
     * Defers to ImglySettings.clone and, as declared, may throw CloneNotSupportedException.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()

    /**
     * super.onAttach() runs first. The pruning below then reads configType on every call. Removing an
     * id that is already gone changes nothing.
     */
    override fun onAttach() {
        super.onAttach()
        // The duration option (8) is only offered in the VESDK.
        if (configType != ConfigType.VESDK) {
            // removeAll drops every entry whose value is 8, not just the first. quickOptionList
            // and the other lists are left untouched.
            optionList.removeAll { it.value == 8 }
        }
    }
}
