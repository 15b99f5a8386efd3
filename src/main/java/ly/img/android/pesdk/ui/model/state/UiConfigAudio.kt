package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import uires.ColorIds
import uires.DrawableIds

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.ItemsHelper
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList

import configuration.ToolType

import panelitems.PanelItemList

/**
 * Configuration of the quick options and the audio track list of the audio tool.
 */
open class UiConfigAudio : ImglySettings {

    /**
     * Default quick options: a delete action with id 1 in the first group, a play/pause toggle
     * with id 0 in the second, and an empty third group. RevertStrategy is PRIMITIVE.
     */
    private val quickOptionListSetting = ly.img.android.pesdk.backend.model.state.manager.ImglySettings.DefaultSettingProperty(
            DataSourceArrayList<IntegerOptionItem>().apply {
                // Passing this fills the list being built as the default value.
                ItemsHelper.fillGrouped(
                        list = this,
                        groups = listOf(
                                listOf(
                                        ImageSourceItem(1, ColorIds.audio_item_color, ImageSource.create(DrawableIds.imgly_icon_delete))
                                ),
                                listOf(
                                        ToggleOptionItem(0, ColorIds.audio_item_color, ImageSource.create(DrawableIds.imgly_icon_play_pause_option))
                                ),
                                emptyList()
                        )
                )
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null,
            null,
            null,
            null,
            null)
    /**
     * The quick options shown in the audio tool.
     */
    val quickOptionList by quickOptionListSetting

    /**
     * Defaults to an empty PanelItemList. Tracks are added later through setAudioTrackItems.
     */
    private val audioTrackListsSetting = ly.img.android.pesdk.backend.model.state.manager.ImglySettings.DefaultSettingProperty(
            PanelItemList(),
            PanelItemList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null,
            null,
            null,
            null,
            null)

    /**
     * Backing property. The public getter returns this same instance, so callers mutate it rather
     * than replace it.
     */
    private val audioTrackListsValue: PanelItemList by audioTrackListsSetting

    /**
     * The list of audio track items.
     */
    val audioTrackLists: PanelItemList
        get() = audioTrackListsValue

    /**
     * Set the audio track items of the list.
     */
    fun setAudioTrackItems(vararg value: StringKeyItem) {
        // Replaces the contents of the existing list instead of assigning a new one. Calling it
        // with no arguments empties the list.
        audioTrackLists.setItems(mutableListOf(*value))
    }


    /**
     * Always false, so these settings are never reverted.
     */
    override fun isRevertible(): Boolean {
        return false
    }

    /**
     * Enabled only if the audio feature is available.
     */
    final override fun isToolEnabled(): Boolean {
        // Final, so subclasses cannot enable the tool without the AUDIO feature.
        return isFlagSet(ToolType.AUDIO)
    }

    /**
     * @param parcel an optional parcel to restore the settings from.
     */
    @JvmOverloads
    constructor(parcel: Parcel? = null) : super(parcel)

    /**
     * Parcel needs the CREATOR field to rebuild instances of this class.
     */
    companion object {
        /**
         * It is required to create a CREATOR field that will tell Parcel how to create
         * instances of this class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigAudio> = object : Parcelable.Creator<UiConfigAudio> {
            // Restores through the parcel constructor.
            override fun createFromParcel(source: Parcel): UiConfigAudio {
                return UiConfigAudio(source)
            }

            // Returns an array of the given size with every slot null.
            override fun newArray(size: Int): Array<UiConfigAudio?> {
                return arrayOfNulls(size)
            }
        }
    }
}
