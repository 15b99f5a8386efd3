package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.panels.item.StringKeyItem

/**
 * The source of a sticker category's stickers, set up on the settings before the category is
 * shown.
 */
interface StickerProvider {
    /**
     * @param categoryItem the built-in category with the same identifier, or null
     */
    fun applyOn(settingsList: SettingsList, categoryItem: StringKeyItem?)
}
