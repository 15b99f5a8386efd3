/*
 * Holds the settings for the sprite-duration tool, mainly the default quick option list that
 * SpriteDurationToolPanel shows. The list is built once, when the property's default is created,
 * from three groups: an empty one, a play/pause toggle, and undo/redo actions. The class is
 * Parcelable through CREATOR, so an instance can be rebuilt from a Parcel by the same constructor.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.model.state

import resources.ColorIds
import resources.DrawableIds

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.ItemsHelper
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel

open class UiConfigSpriteDuration constructor(parcel: android.os.Parcel? = null) : ly.img.android.pesdk.backend.model.state.manager.ImglySettings(parcel) {
    /**
     * Returning false opts this settings object out of auto-save.
     */
    override fun isAutoSaveEnabled(): Boolean = false
    /**
     * Each item's value is one of SpriteDurationToolPanel's OPTION_* constants, and the panel's
     * click and menu handlers switch on these values. So changing an item's value here changes
     * which action it triggers. The first group is passed as an empty list and adds no items of
     * its own.
     */
    val quickOptionListTrimView by ImglySettings.DefaultSettingProperty(
            DataSourceArrayList<IntegerOptionItem>()
                    .also { list ->
                        ItemsHelper.fillGrouped(
                                list = list,
                                groups = listOf(
                                        emptyList(),
                                        listOf(ToggleOptionItem(
                                                SpriteDurationToolPanel.OPTION_PLAY_PAUSE,
                                                ColorIds.play_pause_option,
                                                ImageSource.create(DrawableIds.icon_play_pause_option))),
                                        listOf(
                                                ActionItem(SpriteDurationToolPanel.OPTION_UNDO, DrawableIds.icon_undo, false),
                                                ActionItem(SpriteDurationToolPanel.OPTION_REDO, DrawableIds.icon_redo, false))
                                ))
                    },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
    )

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where Android looks for a
        // Parcelable's creator.
        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<UiConfigSpriteDuration> {
            override fun createFromParcel(source: android.os.Parcel): UiConfigSpriteDuration = UiConfigSpriteDuration(source)
            override fun newArray(size: Int): Array<UiConfigSpriteDuration?> = arrayOfNulls(size)
        }
    }
}
