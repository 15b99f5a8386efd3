/*
 * Copies an optional configuration onto the UiConfigObviLix settings in a SettingsList: fixed
 * canvas action groups, the text color palette and a filter on the available text designs. Each of
 * the three nullable arrays is applied only when it is set, so a null field leaves that part of
 * the settings unchanged. A NoClassDefFoundError from the optional UI module ends the call
 * silently, but a palette entry without a color throws.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.ColorOptionItem
import ly.img.android.pesdk.ui.panels.item.ColorRatioItem
import ly.img.android.pesdk.ui.panels.item.ImageOptionItem
import ly.img.android.pesdk.ui.panels.item.ItemsHelper
import ly.img.android.pesdk.ui.panels.item.ToggledImageItem
import resources.ColorIds
import resources.DrawableIds

class Obvilix {
    /**
     * Only membership is read, so duplicates and array order have no effect on the groups built
     * from it.
     */
    var canvasActions: Array<ObvilixCanvasAction>? = null
    var items: Array<ExistingItem>? = null
    /**
     * Each entry's name and color become one ColorOptionItem, in array order.
     */
    var colors: Array<ColorPalette>? = null

    fun applyOn(settingsList: SettingsList) {
        // The text design UI is an optional module, missing classes are skipped
        try {
            val obviLixState = settingsList.getSettingsByClass(UiConfigObviLix::class.java) as UiConfigObviLix
            // Within each group, the order is set here and not by the array. INVERT is built with
            // ToggledImageItem, the other actions with ImageOptionItem.
            canvasActions?.also { canvasActions ->
                ItemsHelper.fillGrouped(
                    list = obviLixState.quickOptionList,
                    groups = listOfNotNull(
                        listOfNotNull(
                            ImageOptionItem(5).takeIf { ObvilixCanvasAction.ADD in canvasActions },
                            ImageOptionItem(2).takeIf { ObvilixCanvasAction.DELETE in canvasActions }
                        ),
                        listOfNotNull(
                            ToggledImageItem(0).takeIf { ObvilixCanvasAction.INVERT in canvasActions },
                            ImageOptionItem(1).takeIf { ObvilixCanvasAction.BRINGTOFRONT in canvasActions }
                        ),
                        listOfNotNull(
                            ActionItem(3, DrawableIds.less, false).takeIf { ObvilixCanvasAction.UNDO in canvasActions },
                            ActionItem(4, DrawableIds.plus, false).takeIf { ObvilixCanvasAction.REDO in canvasActions }
                        )
                    )
                )
            }
            // The palette is rebuilt from scratch with the ColorRatioItem first, so two configured
            // colors give three entries. An entry without a color throws after the list has
            // already been cleared.
            colors?.also { colors ->
                obviLixState.textColorList.apply {
                    clear()
                    add(ColorRatioItem(ColorIds.colorAdjustment))
                    colors.forEach {
                        val name = it.name
                        val color = it.color ?: throw RuntimeException("ObviLix color value is not defined")
                        add(ColorOptionItem(name, ColorConfig(color.value)))
                    }
                }
            }
            items?.also { items ->
                // Keep only the text designs whose identifier is configured
                obviLixState.obviLixList.retainAll {
                    // An empty items array matches nothing, so every design is removed.
                    items.any { item ->
                        it?.identifier == item.identifier
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
        }
    }
}
