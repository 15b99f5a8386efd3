/*
 * Holds the sticker tool's UI settings: the sticker categories, the option and quick-option
 * toolbars, and the colors offered for tinting a sticker. Each list is a delegated setting on
 * ImglySettings, built with its default contents and restored from a Parcel when one is passed to
 * the constructor. addPersonalSticker reads the category list through getItem, then writes a
 * rebuilt personal category back into the same list. onAttach trims the option list once the
 * config type is known, so it must run before the option list is shown. CREATOR lets Android
 * rebuild an instance from a Parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import configuration.ConfigType

import panelitems.PanelItemList

import resources.ColorIds
import resources.DrawableIds

import stringresources.StringIds

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.AddPersonalStickerItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorRatioItem
import ly.img.android.pesdk.ui.panels.item.IconOptionItem
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.ItemListItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SeparatorItem
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import ly.img.android.pesdk.ui.panels.item.ThumbnailPairItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Ui config for the sticker tool.
 */
open class UiConfigSticker(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Private backing setting that starts as an empty PanelItemList; the public stickerLists
     * getter gives read-only access to the reference, while the list contents can still be changed
     * through setStickerLists and addPersonalSticker.
     */
    private val stickerListsValue: PanelItemList by ImglySettings.DefaultSettingProperty(
        PanelItemList(),
        PanelItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * The list of all sticker categories.
     */
    val stickerLists: PanelItemList
        get() = stickerListsValue

    /**
     * Default options for an active sticker, in display order; onAttach may remove the entry with
     * value 16 from this list.
     */
    val optionList: DataSourceArrayList<IntegerOptionItem> by ImglySettings.DefaultSettingProperty(

        DataSourceArrayList<IntegerOptionItem>().apply {
            add(OptionItem(16))
            add(OptionItem(14))
            add(OptionItem(13))
            add(IconOptionItem(15, StringIds.sticker_option_color, DrawableIds.imgly_icon_color))
            add(ThumbnailPairItem(2, 0))
            add(ThumbnailPairItem(1, 0))
            add(OptionItem(12))
            add(OptionItem(10))
            add(OptionItem(11))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Default quick-option toolbar; SeparatorItem(1) appears twice, so entries here are not unique
     * by value.
     */
    val quickOptionList: DataSourceArrayList<IntegerOptionItem> by ImglySettings.DefaultSettingProperty(

        DataSourceArrayList<IntegerOptionItem>().apply {
            add(
                ImageSourceItem(0, StringIds.sticker_option_add,
                        ImageSource.create(DrawableIds.imgly_icon_add))
            )
            add(
                ImageSourceItem(7, StringIds.sticker_option_delete,
                        ImageSource.create(DrawableIds.imgly_icon_delete))
            )
            add(SeparatorItem(1))
            add(
                ImageSourceItem(3, StringIds.sticker_option_flip,
                        ImageSource.create(DrawableIds.imgly_icon_horizontal_flip))
            )
            add(
                ToggleOptionItem(6, StringIds.sticker_option_to_front,
                        ImageSource.create(DrawableIds.imgly_icon_to_front))
            )
            add(SeparatorItem(1))
            add(ActionItem(9, DrawableIds.imgly_icon_send_backward, false))
            add(ActionItem(8, DrawableIds.imgly_icon_bring_forward, false))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * List of all colors the user can choose from when colorizing a sticker.
     * By default the first entry is a [ColorRatioItem].
     */
    val stickerColorList: DataSourceArrayList<ColorItem> by ImglySettings.DefaultSettingProperty(

        DataSourceArrayList<ColorItem>().apply {
            // The ratio item comes first and carries no ColorConfig, unlike the entries below it.
            add(ColorRatioItem(ColorIds.color_ratio))
            add(ColorItem(ColorIds.color_transparent, ColorConfig(0)))
            add(ColorItem(ColorIds.color_white, ColorConfig(-1)))
            // toInt() is needed because a hex literal above 0x7FFFFFFF is a Long in Kotlin; the
            // conversion keeps the same 32 bits as a negative Int.
            add(ColorItem(ColorIds.color_gray, ColorConfig(0xFF7D7D7D.toInt())))
            add(ColorItem(ColorIds.color_black, ColorConfig(0xFF000000.toInt())))
            add(ColorItem(ColorIds.color_light_blue, ColorConfig(0xFF66CCFF.toInt())))
            add(ColorItem(ColorIds.color_blue, ColorConfig(0xFF6686FF.toInt())))
            add(ColorItem(ColorIds.color_purple, ColorConfig(0xFF8666FF.toInt())))
            add(ColorItem(ColorIds.color_orchid, ColorConfig(0xFFBD67E3.toInt())))
            add(ColorItem(ColorIds.color_pink, ColorConfig(0xFFFF65CB.toInt())))
            add(ColorItem(ColorIds.color_red, ColorConfig(0xFFE75050.toInt())))
            add(ColorItem(ColorIds.color_orange, ColorConfig(0xFFF28855.toInt())))
            add(ColorItem(ColorIds.color_gold, ColorConfig(0xFFFECC66.toInt())))
            add(ColorItem(ColorIds.color_yellow, ColorConfig(0xFFFFF763.toInt())))
            add(ColorItem(ColorIds.color_lime, ColorConfig(0xFFCBFF65.toInt())))
            add(ColorItem(ColorIds.color_green, ColorConfig(0xFF9CEF96.toInt())))
            add(ColorItem(ColorIds.color_aquamarine, ColorConfig(0xFF54FFEA.toInt())))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Add a sticker at the end of the personal list
     */
    fun addPersonalSticker(imageStickerItem: StickerItem) {
        // The safe cast yields null both when no entry has this id and when the entry is not an
        // ItemListItem; both cases are treated as having no personal category yet.
        val categoryPersonal = getItem("imgly_sticker_category_personal") as? ItemListItem
        // The stickers are copied into a new list, so the existing category's items are not
        // changed in place; the unchecked cast assumes every item in the personal category is a
        // StickerItem.
        val persoanlStickerList: ArrayList<StickerItem> =
            if (categoryPersonal == null) ArrayList(1) else @Suppress("UNCHECKED_CAST") ArrayList(categoryPersonal.items as List<StickerItem>)

            // The new sticker always goes last, after any existing personal stickers.
            persoanlStickerList.add(imageStickerItem)

        // Replace the existing personal category, or insert a new one before the first regular category
        val pos = stickerListsValue.indexOfFirst { stickerList ->
            stickerList !is AddPersonalStickerItem
                && (stickerList?.getIdentifier() == "imgly_sticker_category_personal" || categoryPersonal == null)
        }

        // The category is rebuilt on every call, and its thumbnail comes from the sticker just
        // added, so it shows the newest personal sticker.
        val itemListItem = ItemListItem(
            "imgly_sticker_category_personal",
            StringIds.sticker_category_personal,
            imageStickerItem.thumbnailSource,
            persoanlStickerList
        )

        // Example with no personal category: for [AddPersonalStickerItem, Animals, Food], pos is
        // 1, so the new category is inserted at 1 and Animals moves to 2. With an existing
        // category, pos is its index and the entry at that index is replaced.
        if (pos > -1) {
            if (categoryPersonal == null) {
                stickerListsValue.insertItem(pos, itemListItem)
            } else {
                stickerListsValue.setItem(pos, itemListItem)
            }
        } else {
            // Reached when no entry matched, for example when the list is empty or holds only an
            // AddPersonalStickerItem; the category is then appended at the end.
            stickerListsValue.addItem(itemListItem)
        }
    }

    /**
     * Returns an item from the [stickerLists]
     */
    fun getItem(id: String): StringKeyItem? {
        // Returns null when stickerLists has no item with this id.
        return stickerLists.findById(id)
    }

    /**
     * Set a list of all [StringKeyItem] that the [stickerLists] should include.
     */
    fun setStickerLists(stickerLists: List<StringKeyItem?>) {
        // The argument is copied into a new ArrayList, so later changes to the caller's list do
        // not reach the settings; null entries are allowed.
        this.stickerLists.setItems(ArrayList<StringKeyItem?>(stickerLists))
    }

    /**
     * Calls the superclass first so that attach setup, including configType, is done before the
     * list is filtered.
     */
    override fun onAttach() {
        super.onAttach()
        // Option 16 is only kept for the VESDK
        if (configType != ConfigType.VESDK) {
            // Runs once attached, so it sees the final config type. Every matching
            // entry is removed, not just the first.
            optionList.removeAll { it.value == 16 }
        }
    }

    /**
     * Defers entirely to ImglySettings; no fields of this class are handled here.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * The Creator object that is used to create a new instance of this class
     * from a parcel.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigSticker> = object : Parcelable.Creator<UiConfigSticker> {
            override fun createFromParcel(source: Parcel): UiConfigSticker {
                // The parcel is passed to the constructor, which hands it to ImglySettings to
                // restore the saved values.
                return UiConfigSticker(source)
            }

            override fun newArray(size: Int): Array<UiConfigSticker?> {
                // Gives an array of the requested size with every slot null.
                return arrayOfNulls(size)
            }
        }
    }
}
