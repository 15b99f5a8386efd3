package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.panels.item.d0_2
import ly.img.android.pesdk.ui.panels.item.f0_2
import ly.img.android.pesdk.ui.panels.item.u0_2
import uiresources.ColorIds
import uiresources.DrawableIds

/**
 * Unlike the other config classes, this applyOn has no NoClassDefFoundError catch. When called
 * from CompositionClass, the caller's catch covers it.
 */
class ClipTrimClass {
    /**
     * Defines which actions to display in the canvas menu.
     */
    var canvasActions: Array<CanvasAction>? = null

    fun applyOn(settingsList: SettingsList) {
        val compositionSettings = settingsList.q0(UiConfigComposition::class.java) as UiConfigComposition

        // A null array leaves the list untouched. Groups are always delete, then play/pause, then
        // an empty group. An action that is not selected leaves its group empty rather than
        // removing it.
        canvasActions?.let { selected ->
            f0_2.l.b(
                list = compositionSettings.trimQuickOptionList,
                groups = listOfNotNull(
                    listOfNotNull(
                        d0_2(
                            3,
                            ColorIds.pause,
                            ImageSource.create(DrawableIds.deleteIcon)
                        ).takeIf { CanvasAction.DELETE in selected }
                    ),
                    listOfNotNull(
                        u0_2(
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
