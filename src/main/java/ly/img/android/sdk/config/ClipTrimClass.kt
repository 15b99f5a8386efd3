/*
 * Fills the quick-option list for clip trimming from a selected set of canvas actions. Only DELETE
 * and PLAY_PAUSE produce items; each lands in a fixed group, and the third group is always empty.
 * Nothing is caught here, so any error from the SettingsList reaches the caller. CompositionClass
 * calls applyOn inside its own try and only for VESDK.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem
import ly.img.android.pesdk.ui.panels.item.ItemsHelper
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import uiresources.ColorIds
import uiresources.DrawableIds

class ClipTrimClass {
    /**
     * Defines which actions to display in the canvas menu.
     */
    var canvasActions: Array<CanvasAction>? = null

    fun applyOn(settingsList: SettingsList) {
        val compositionSettings = settingsList.getSettingsByClass(UiConfigComposition::class.java) as UiConfigComposition

        // A null array leaves the trim list as it is. Any CanvasAction other than DELETE and
        // PLAY_PAUSE is ignored.
        canvasActions?.let { selected ->
            ItemsHelper.fillGrouped(
                list = compositionSettings.trimQuickOptionList,
                groups = listOfNotNull(
                    listOfNotNull(
                        ImageSourceItem(
                            3,
                            ColorIds.pause,
                            ImageSource.create(DrawableIds.deleteIcon)
                        ).takeIf { CanvasAction.DELETE in selected }
                    ),
                    listOfNotNull(
                        ToggleOptionItem(
                            2,
                            ColorIds.pause,
                            ImageSource.create(DrawableIds.playPauseIcon)
                        ).takeIf { CanvasAction.PLAY_PAUSE in selected }
                    ),
                    emptyList()
                )
            )
        }
    }
}
