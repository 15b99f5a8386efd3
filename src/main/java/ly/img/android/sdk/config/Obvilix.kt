package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.config.c_2
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import ly.img.android.pesdk.ui.panels.item.f0_2
import ly.img.android.pesdk.ui.panels.item.j0_2
import ly.img.android.pesdk.ui.panels.item.k_2
import ly.img.android.pesdk.ui.panels.item.l0_2
import ly.img.android.pesdk.ui.panels.item.o0_2
import ly.img.android.pesdk.ui.panels.item.x_2
import resources.ColorIds
import resources.DrawableIds

class Obvilix {
    var canvasActions: Array<ObvilixCanvasAction>? = null
    var items: Array<ExistingItem>? = null
    var colors: Array<ColorPalette>? = null

    /**
     * Null fields keep the current UI settings. A non-null array replaces them.
     */
    fun applyOn(settingsList: SettingsList) {
        // The text design UI is an optional module, missing classes are skipped
        try {
            val obviLixState = settingsList.getSettingsModel(UiConfigObviLix::class.java) as UiConfigObviLix
            // Within each group, the order is set here and not by the array. INVERT is built with
            // l0_2, the other actions with o0_2.
            canvasActions?.also { canvasActions ->
                f0_2.b(
                    dataSource = obviLixState.a0(),
                    groups = listOfNotNull(
                        listOfNotNull(
                            o0_2(5).takeIf { ObvilixCanvasAction.ADD in canvasActions },
                            o0_2(2).takeIf { ObvilixCanvasAction.DELETE in canvasActions }
                        ),
                        listOfNotNull(
                            l0_2(0).takeIf { ObvilixCanvasAction.INVERT in canvasActions },
                            o0_2(1).takeIf { ObvilixCanvasAction.BRINGTOFRONT in canvasActions }
                        ),
                        listOfNotNull(
                            x_2(3, DrawableIds.less, false).takeIf { ObvilixCanvasAction.UNDO in canvasActions },
                            x_2(4, DrawableIds.plus, false).takeIf { ObvilixCanvasAction.REDO in canvasActions }
                        )
                    )
                )
            }
            // The color adjustment item always comes first. A missing color throws, so the items
            // filter below does not run.
            colors?.also { colors ->
                obviLixState.b0().apply {
                    clear()
                    add(k_2(ColorIds.colorAdjustment))
                    colors.forEach {
                        val name = it.name
                        val color = it.color ?: throw RuntimeException("ObviLix color value is not defined")
                        add(j0_2(name, c_2(color.value)))
                    }
                }
            }
            // An empty array removes every text design. A null array keeps all of them.
            items?.also { items ->
                // Keep only the text designs whose identifier is configured
                obviLixState.f0().retainAll {
                    items.any { item ->
                        it.e() == item.identifier
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
        }
    }
}
