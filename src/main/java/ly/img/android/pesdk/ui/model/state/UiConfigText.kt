/*
 * Holds the text tool's UI settings as ImglySettings properties: the option and quick option item
 * lists, the font list, and the text and background color lists. fontPreviewList is never edited
 * directly here; a listener on fontList clears and rebuilds it from the FontItem entries after
 * each change. The default text color, background color and font id are worked out lazily from the
 * first usable list entry, then cached in private nullable settings unless a caller has set them.
 * When attached, the class drops option 13 unless the config type is VESDK. Instances can be
 * rebuilt from a Parcel through CREATOR.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorRatioItem
import ly.img.android.pesdk.ui.panels.item.DualImageItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.FontPreviewItem
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.QuickToolItem
import ly.img.android.pesdk.ui.panels.item.SeparatorItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import ly.img.android.pesdk.ui.panels.item.TextAlignItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import panelitems.PanelItemList
import resources.ColorLabels
import resources.DrawableIds
import configuration.ConfigType
import sharedresources.Strings

/**
 * Passing no parcel leaves it null in the ImglySettings constructor call; CREATOR passes the
 * source parcel instead.
 */
public open class UiConfigText(parcel: Parcel? = null) : ImglySettings(parcel) {

  /**
   * Tool 13 is listed first, but onAttach removes it again for every config type except VESDK, so
   * other editors see the list starting at tool 1.
   */
  public val optionList by ImglySettings.DefaultSettingProperty(
    DataSourceArrayList<IntegerOptionItem>().also {
      it.add(ToolItem(13))
      it.add(ToolItem(1))
      it.add(ToolItem(2))
      it.add(DualImageItem(3, 0))
      it.add(DualImageItem(4, 0))
      it.add(TextAlignItem(5, Paint.Align.CENTER))
    },
    DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * The two SeparatorItem entries split the quick tools, the toggle and the two actions into three
   * groups; both action items are created with false as their last argument.
   */
  public val quickOptionsList by ImglySettings.DefaultSettingProperty(
    DataSourceArrayList<IntegerOptionItem>().also {
      it.add(QuickToolItem(0))
      it.add(QuickToolItem(9))
      it.add(SeparatorItem(1))
      it.add(ToggleOptionItem(8, Strings.quickToggleTitle, DrawableIds.quickToggleIcon))
      it.add(SeparatorItem(1))
      it.add(ActionItem(11, DrawableIds.quickActionIcon, false))
      it.add(ActionItem(12, DrawableIds.quickActionAltIcon, false))
    },
    DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * The listener is attached once, while the default list is built. It reads fontPreviewList only
   * when an event fires, not while the property is being set up.
   */
  public val fontList by ImglySettings.DefaultSettingProperty(
    PanelItemList().apply {
      addListener(object : DataSourceArrayList.ImageSourceListener<StringKeyItem?> {
        // Every add, change and remove event does the same work: it empties fontPreviewList and
        // rebuilds it from the whole data list. It never patches only the affected index or range.
        override fun onItemAdded(data: List<StringKeyItem?>, index: Int) {
          fontPreviewList.clear()
          collectFontItems(data, fontPreviewList)
        }

        override fun onItemChanged(data: List<StringKeyItem?>, index: Int) {
          fontPreviewList.clear()
          collectFontItems(data, fontPreviewList)
        }

        override fun onItemRangeAdded(data: List<StringKeyItem?>, start: Int, end: Int) {
          fontPreviewList.clear()
          collectFontItems(data, fontPreviewList)
        }

        override fun onItemRemoved(data: List<StringKeyItem?>, index: Int) {
          fontPreviewList.clear()
          collectFontItems(data, fontPreviewList)
        }

        // No rebuild happens here, because the item to be removed is still in data. onItemRemoved
        // rebuilds once the item is gone.
        override fun onItemWillBeRemoved(data: List<StringKeyItem?>, index: Int) {}

        override fun onListChanged(data: List<StringKeyItem?>) {
          fontPreviewList.clear()
          collectFontItems(data, fontPreviewList)
        }

        // This is left empty for the same reason as onItemWillBeRemoved; onItemRangeRemoved does
        // the rebuild.
        override fun onItemRangeWillBeRemoved(data: List<StringKeyItem?>, start: Int, end: Int) {}

        override fun onItemRangeRemoved(data: List<StringKeyItem?>, start: Int, end: Int) {
          fontPreviewList.clear()
          collectFontItems(data, fontPreviewList)

        }
      })
    },
    PanelItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * Starts empty and is filled only by the fontList listener. Items added here by hand are lost at
   * the next fontList event.
   */
  public val fontPreviewList by ImglySettings.DefaultSettingProperty(
    PanelItemList(),
    PanelItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * The ColorRatioItem at index 0 is skipped by defaultTextColor, so the first plain entry, white,
   * becomes the default unless one is set.
   */
  public val textColorList by ImglySettings.DefaultSettingProperty(
    DataSourceArrayList<ColorItem>().also {
      it.add(ColorRatioItem(ColorLabels.colorPicker))
      it.add(ColorItem(ColorLabels.white, ColorConfig(0xFFFFFFFF.toInt())))
      it.add(ColorItem(ColorLabels.gray, ColorConfig(0xFF7D7D7D.toInt())))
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
    DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * This matches textColorList plus a transparent entry at index 1. Transparent is therefore the
   * first non-picker item, so the resolved default background is 0x00000000.
   */
  public val textBackgroundColorList by ImglySettings.DefaultSettingProperty(
    DataSourceArrayList<ColorItem>().also {
      it.add(ColorRatioItem(ColorLabels.colorPicker))
      it.add(ColorItem(ColorLabels.transparent, ColorConfig(0x00000000)))
      it.add(ColorItem(ColorLabels.white, ColorConfig(0xFFFFFFFF.toInt())))
      it.add(ColorItem(ColorLabels.gray, ColorConfig(0xFF7D7D7D.toInt())))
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
    DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * If no explicit color is stored, the first list entry that is not a ColorRatioItem is picked
   * and written back to defaultTextColorRaw. Later reads then return the cached value, even if the
   * list changes afterwards.
   */
  public val defaultTextColor: Int
    get() = defaultTextColorRaw ?: run {
      // An empty list would leave colorItem null and fail at the !! below, so a descriptive
      // exception is thrown first.
      if (textColorList.size <= 0) {
        throw RuntimeException(
          "The UiConfigText.textColorList is empty, please provide " +
            "at minimum one item or set UiConfigText.setDefaultTextColor(int color)")
      }
      // Use the first item that is not the color picker, else the last item
      var colorItem: ColorItem? = null
      // If every entry is a ColorRatioItem, the loop never breaks and colorItem ends as the last
      // entry. A one-item list holding only the picker therefore yields the picker's own color.
      for (item in textColorList) {
        // Each element is cast to ColorItem; an element of another type stops resolution with a
        // ClassCastException.
        colorItem = item as ColorItem
        if (colorItem !is ColorRatioItem) break
      }
      colorItem!!.config.color.also {
        defaultTextColorRaw = it
      }
    }

  /**
   * Returns this so setters can be chained. A value set here takes precedence over the list-based
   * lookup in defaultTextColor.
   */
  public fun setDefaultTextColor(color: Int): UiConfigText {
    defaultTextColorRaw = color
    return this
  }

  /**
   * Uses the same selection and caching as defaultTextColor, but over textBackgroundColorList,
   * with defaultTextBackgroundColor as the cache.
   */
  public val resolvedDefaultTextBackgroundColor: Int
    get() = defaultTextBackgroundColor ?: run {
      if (textBackgroundColorList.size <= 0) {
        throw RuntimeException(
          "The UiConfigText.textBackgroundColorList is empty, please provide " +
            "at minimum one item or set UiConfigText.setDefaultTextBackgroundColor(int color)")
      }
      // Use the first item that is not the color picker, else the last item
      var colorItem: ColorItem? = null
      for (item in textBackgroundColorList) {
        colorItem = item as ColorItem
        if (colorItem !is ColorRatioItem) break
      }
      colorItem!!.config.color.also {
        defaultTextBackgroundColor = it
      }
    }

  /**
   * A null value means no default has been chosen yet; the first read of defaultTextColor fills
   * it.
   */
  private var defaultTextColorRaw: Int? by ImglySettings.DefaultSettingProperty<Int?>(
    null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )
  private var defaultTextBackgroundColor: Int? by ImglySettings.DefaultSettingProperty<Int?>(
    null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * Only the first fontList entry is used; later entries are never checked.
   */
  public val defaultFontId: String
    get() = defaultFontIdValue ?: run {
      val identifier = fontList.firstOrNull()?.identifier

      // This assignment runs before the null check, so an empty list also stores null. The next
      // read then retries resolution instead of returning a stale value.
      defaultFontIdValue = identifier
      identifier ?: throw RuntimeException(
        "The UiConfigText.fontList is empty, please provide " +
          "at minimum one item or set UiConfigText.setDefaultFont(String id)")
    }

  /**
   * The FontItems are copied into a fresh ArrayList before setItems. Any listener event caused by
   * setItems then rebuilds fontPreviewList with one FontPreviewItem per font.
   */
  public fun setFontList(fontList: List<FontItem>): UiConfigText {
    this.fontList.setItems(ArrayList<StringKeyItem?>(fontList))
    return this
  }

  private var defaultFontIdValue: String? by ImglySettings.DefaultSettingProperty<String?>(
    null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  public val defaultTextAlignment: Paint.Align
    get() = defaultTextAlignmentValue

  /**
   * CENTER here matches the TextAlignItem default in optionList. defaultTextAlignment only exposes
   * this value read-only.
   */
  private val defaultTextAlignmentValue: Paint.Align by ImglySettings.DefaultSettingProperty(
    Paint.Align.CENTER, Paint.Align::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  /**
   * Always reports false, whatever the current settings hold.
   */
  public override fun canUndo(): Boolean {
    return false
  }

  protected override fun onAttach() {
    super.onAttach()
    // Removing by value makes a repeated attach harmless, since a second pass finds no item 13
    // left.
    if (configType != ConfigType.VESDK) {
      // The option item with id 13 is only kept for the VESDK
      optionList.removeAll { it.value == 13 }
    }
  }

  /**
   * Entries that are not FontItem, nulls included, are skipped, so separators or other keys in
   * fontList get no preview. The list passed in is filled in place and returned.
   */
  private fun collectFontItems(data: List<StringKeyItem?>,
    fontPreviewList: PanelItemList): PanelItemList {
    data.forEach {
      if (it is FontItem) {
        fontPreviewList.addItem(FontPreviewItem(it.identifier, it.name))
      }
    }
    return fontPreviewList
  }

  public companion object {
    @JvmField
    public val CREATOR: Parcelable.Creator<UiConfigText> = object : Parcelable.Creator<UiConfigText> {
      override fun createFromParcel(source: Parcel): UiConfigText = UiConfigText(source)
      override fun newArray(size: Int): Array<UiConfigText?> = arrayOfNulls(size)
    }
  }
}
