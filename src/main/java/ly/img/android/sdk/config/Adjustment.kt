/*
 * Rebuilds the adjustment tool menu of an editor settings list from an optional tool list and an
 * optional reset flag. applyOn finds the adjustment UI config. When items is set, it clears the
 * option list, adds the reset entry first unless it is disabled, then adds one item per tool in
 * array order. When items is null, it keeps the current list and only removes the reset entry if
 * the flag is false.
 */
package ly.img.android.sdk.config

import adjustmentresources.AdjustmentIcons
import adjustmentresources.AdjustmentLabels
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment
import ly.img.android.pesdk.ui.panels.item.AdjustmentItem
import uiresources.DrawableIds

class Adjustment {

    /**
     * Null keeps the current options, while an empty array leaves at most the reset item. Repeated
     * tools give repeated menu items.
     */
    var items: Array<AdjustmentTool>? = null
    /**
     * Null counts as "show" when items is set, and as "leave unchanged" when items is null.
     */
    var showResetButton: Boolean? = null

    /**
     * Applies this configuration to the adjustment options of [settingsList].
     */
    fun applyOn(settingsList: SettingsList) {
        // The catch below turns a missing UI config class into a silent no-op, so the method may
        // change nothing at all.
        try {
            val feature = settingsList.getSettingsByClass(UiConfigAdjustment::class.java) as UiConfigAdjustment
            val itemList = feature.optionList

            items?.let { tools ->
                itemList.clear()

                // The test != false passes for both null and true, so the reset item is shown
                // unless it is turned off explicitly.
                if (showResetButton != false) {
                    itemList.add(AdjustmentItem(14, AdjustmentLabels.reset, ImageSource.create(DrawableIds.reset)))
                }

                // The first AdjustmentItem argument is the value the list is matched on, e.g.
                // TEMPERATURE gives 15. Reset uses 14, which is the value the removal branch looks
                // for.
                tools.forEach {
                    itemList.add(
                        when (it) {
                            AdjustmentTool.BLACKS -> AdjustmentItem(10, AdjustmentLabels.blacks, ImageSource.create(AdjustmentIcons.blacks))
                            AdjustmentTool.BRIGHTNESS -> AdjustmentItem(4, AdjustmentLabels.brightness, ImageSource.create(AdjustmentIcons.brightness))
                            AdjustmentTool.CLARITY -> AdjustmentItem(7, AdjustmentLabels.clarity, ImageSource.create(AdjustmentIcons.clarity))
                            AdjustmentTool.CONTRAST -> AdjustmentItem(5, AdjustmentLabels.contrast, ImageSource.create(AdjustmentIcons.contrast))
                            AdjustmentTool.EXPOSURE -> AdjustmentItem(8, AdjustmentLabels.exposure, ImageSource.create(AdjustmentIcons.exposure))
                            AdjustmentTool.GAMMA -> AdjustmentItem(3, AdjustmentLabels.gamma, ImageSource.create(AdjustmentIcons.gamma))
                            AdjustmentTool.HIGHLIGHTS -> AdjustmentItem(9, AdjustmentLabels.highlights, ImageSource.create(AdjustmentIcons.highlights))
                            AdjustmentTool.SATURATION -> AdjustmentItem(6, AdjustmentLabels.saturation, ImageSource.create(AdjustmentIcons.saturation))
                            AdjustmentTool.SHADOWS -> AdjustmentItem(11, AdjustmentLabels.shadows, ImageSource.create(AdjustmentIcons.shadows))
                            AdjustmentTool.SHARPNESS -> AdjustmentItem(13, AdjustmentLabels.sharpness, ImageSource.create(AdjustmentIcons.sharpness))
                            AdjustmentTool.TEMPERATURE -> AdjustmentItem(15, AdjustmentLabels.temperature, ImageSource.create(AdjustmentIcons.temperature))
                            AdjustmentTool.WHITES -> AdjustmentItem(12, AdjustmentLabels.whites, ImageSource.create(AdjustmentIcons.whites))
                        }
                    )
                }
            } ?: run {
                if (showResetButton == false) {
                    // 14 is the id of the reset item
                    itemList.removeAll { it.value == 14 }
                }
            }

        } catch (e: NoClassDefFoundError) {
            // Ignored
        }
    }
}
