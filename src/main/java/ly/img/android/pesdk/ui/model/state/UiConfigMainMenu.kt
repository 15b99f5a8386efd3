package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import configuration.ConfigType

import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.DefaultItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList

import panelitems.PanelItemList

/**
 * Configuration of the main menu: the tools it lists, its quick options (0 undo, 1 redo,
 * 2 play/pause, 3 mute, 4 background removal), the tool opened at start and the exit behaviour.
 */
open class UiConfigMainMenu : ImglySettings {

    // region static
    companion object {
        /**
         * The id of the crop tool, opened at start when the aspect configuration asks for it.
         */
        @JvmStatic
        val toolId = "imgly_tool_transform"

        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigMainMenu> {
            override fun createFromParcel(source: Parcel): UiConfigMainMenu = UiConfigMainMenu(source)

            override fun newArray(size: Int): Array<UiConfigMainMenu?> = arrayOfNulls(size)
        }

        private fun tool(id: String, title: Int, icon: Int) = DefaultItem(id, title, ImageSource.create(icon))
    }
    // endregion

    //region Settings
    /**
     * The tools of the menu, in display order. Video tools are put in front when the editor is a
     * video editor.
     */
    val itemList: PanelItemList by ImglySettings.DefaultSettingProperty(
        PanelItemList().apply {
            add(tool("imgly_tool_transform", R.string.imgly_tool_title_transform, R.drawable.imgly_icon_rotate))
            add(tool("imgly_tool_filter", R.string.imgly_tool_title_filter, R.drawable.imgly_icon_color))
            add(tool("imgly_tool_adjustment", R.string.imgly_tool_title_adjustment, R.drawable.imgly_icon_option_brightness))
            add(tool("imgly_tool_focus", R.string.imgly_tool_title_focus, R.drawable.imgly_icon_focus_radial))
            add(tool("imgly_tool_sticker_selection", R.string.imgly_tool_title_sticker_selection, R.drawable.imgly_icon_add))
            add(tool("imgly_tool_text", R.string.imgly_tool_title_text, R.drawable.imgly_icon_text))
            add(tool("imgly_tool_text_design", R.string.imgly_tool_title_text_design, R.drawable.imgly_icon_font))
            add(tool("imgly_tool_overlay", R.string.imgly_tool_title_overlay, R.drawable.imgly_icon_opacity))
            add(tool("imgly_tool_frame", R.string.imgly_tool_title_frame, R.drawable.imgly_icon_replace))
            add(tool("imgly_tool_brush", R.string.imgly_tool_title_brush, R.drawable.imgly_icon_option_brush_size))
        },
        PanelItemList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /**
     * The quick options of the main menu, looked up by their value.
     */
    val itemSource: DataSourceArrayList<ToggleOptionItem> by ImglySettings.DefaultSettingProperty(
        DataSourceArrayList<ToggleOptionItem>().apply {
            add(ToggleOptionItem(0, R.string.imgly_label_undo, R.drawable.imgly_icon_undo))
            add(ToggleOptionItem(1, R.string.imgly_label_redo, R.drawable.imgly_icon_redo))
            add(ToggleOptionItem(2, R.string.imgly_label_play_pause, R.drawable.imgly_icon_play_pause_option))
            add(ToggleOptionItem(3, R.string.imgly_label_mute, R.drawable.imgly_icon_music))
            add(ToggleOptionItem(4, R.string.imgly_sticker_option_remove_background, R.drawable.imgly_icon_remove_background))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /**
     * The tool opened when the editor is ready, or null to stay on the main menu.
     */
    var defaultTool: String? by ImglySettings.DefaultSettingProperty(
        null, String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /**
     * Whether closing the editor with changes asks for confirmation first.
     */
    var showExitConfirmation: Boolean by ImglySettings.DefaultSettingProperty(
        true, Boolean::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /**
     * Whether the main menu is hidden, so the editor shows only its start tool.
     */
    var isHidden: Boolean by ImglySettings.DefaultSettingProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    //endregion

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    override fun onStateReady() {
        super.onStateReady()
        if (configType == ConfigType.VESDK && itemList.findById("imgly_tool_composition", false) == null) {
            itemList.addAll(0, listOf(
                tool("imgly_tool_composition", R.string.imgly_tool_title_composition, R.drawable.imgly_icon_duration),
                tool("imgly_tool_audio_overlay_options", R.string.imgly_tool_title_audio, R.drawable.imgly_icon_music)
            ))
        }
        // Play or pause (2) and mute (3) act on a video only.
        if (configType != ConfigType.VESDK) {
            itemSource.removeAll { it.value == 2 || it.value == 3 }
        }
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()
}
