/*
 * Copies optional brush options onto an editor's SettingsList. applyOn reads the brush UI config
 * and the BrushSettings state, and it overwrites only the parts whose fields here are non-null.
 * The action arrays rebuild the tool list and the quick-option list. The colors rebuild the
 * palette, and the min and max bounds are copied across. Default hardness and size go to
 * BrushSettings in a second, separate try block, so they are still applied when the first block
 * stops on a NoClassDefFoundError.
 */
package ly.img.android.sdk.config

import brushresources.ImageResourceIds
import app.resourceids.MiscResourceIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.BrushColorItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorRatioItem
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.ItemsHelper
import uiresources.ColorIds
import uiresources.DrawableIds

/**
 * Every option is nullable; null means the matching setting in the SettingsList is left as it
 * already is.
 */
class Brush {
    /**
     * Only actions in this array will be shown.
     */
    var actions: Array<BrushAction>? = null

    /**
     * Only actions in this array will be shown.
     */
    var canvasActions: Array<BrushCanvasAction>? = null

    /**
     * Sets predefined colors for the color picker.
     */
    var colors: Array<ColorPalette>? = null

    /**
     * When set, its value becomes defaultBrushColor on the brush UI config.
     */
    var defaultColor: Color? = null

    /**
     * Default brush hardness.
     */
    var defaultHardness: Float? = null

    /**
     * Default brush size.
     */
    var defaultSize: Float? = null
    /**
     * These bounds go to the UI config, while defaultHardness and defaultSize go to BrushSettings;
     * applyOn does not check the defaults against the bounds.
     */
    var maximumHardness: Float? = null
    var maximumSize: Float? = null
    var minimumHardness: Float? = null
    var minimumSize: Float? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            // The brush UI config is fetched once and shared by every step in this block.
            val brushSettings = settingsList.getSettingsByClass(UiConfigBrush::class.java) as UiConfigBrush
            actions?.let {
                val itemList = brushSettings.actionList
                // The list is cleared first, so the items follow the array's order exactly. An
                // empty array leaves no actions, a null array keeps the current list, and a
                // repeated entry adds a repeated item.
                itemList.clear()
                for (action in it) {
                    // The when covers every BrushAction, so a new constant needs a branch here
                    // before this compiles.
                    val item: IntegerOptionItem = when (action) {
                        // The color item starts with the current brush color from BrushSettings,
                        // or its default.
                        BrushAction.COLOR -> BrushColorItem(
                            4,
                            (settingsList.getSettingsByClass(BrushSettings::class.java) as BrushSettings).getBrushColorValueOrDefault()
                        )
                        BrushAction.HARDNESS -> IntegerOptionItem(1, ImageResourceIds.fillHardness, ImageSource.create(DrawableIds.hardnessIcon))
                        BrushAction.SIZE -> IntegerOptionItem(5, ImageResourceIds.size, ImageSource.create(MiscResourceIds.resId))
                    }
                    itemList.add(item)
                }
            }

            // Membership is tested with in, so the array's order and any duplicates make no
            // difference. Delete, bring-to-front and undo/redo each keep a fixed group.
            canvasActions?.let { selected ->
                val itemList = brushSettings.quickOptionList
                // The outer listOfNotNull drops nothing here, because the inner lists are never
                // null. Empty groups are therefore still passed to fillGrouped.
                itemList.clear()
                // Items are always created; only the selected ones end up in the groups.
                ItemsHelper.fillGrouped(
                    list = itemList,
                    groups = listOfNotNull(
                        listOfNotNull(
                            ImageSourceItem(
                                7,
                                ImageResourceIds.delete,
                                ImageSource.create(DrawableIds.deleteIcon)
                            ).takeIf { BrushCanvasAction.DELETE in selected }
                        ),
                        listOfNotNull(
                            ImageSourceItem(
                                6,
                                ImageResourceIds.toFront,
                                ImageSource.create(DrawableIds.toFrontIcon)
                            ).takeIf { BrushCanvasAction.BRINGTOFRONT in selected }
                        ),
                        listOfNotNull(
                            ActionItem(
                                3,
                                DrawableIds.undoIcon,
                                false
                            ).takeIf { BrushCanvasAction.UNDO in selected },
                            ActionItem(
                                2,
                                DrawableIds.redoIcon,
                                false
                            ).takeIf { BrushCanvasAction.REDO in selected }
                        )
                    )
                )
            }
            defaultColor?.let { brushSettings.defaultBrushColor = it.value }
            // The palette always begins with a ColorRatioItem, followed by one ColorItem per
            // entry, so two entries give three items.
            colors?.let {
                val palette = brushSettings.colorList
                palette.clear()
                palette.add(ColorRatioItem(ColorIds.original))
                for (entry in it) {
                    palette.add(
                        ColorItem(
                            entry.name,
                            ColorConfig(entry.color?.value ?: throw RuntimeException("Sticker color value is not defined"))
                        )
                    )
                }
            }
            // Each bound is copied only if it is set, so a range can be narrowed on one side
            // alone.
            minimumHardness?.let { brushSettings.minimumHardness = it }
            maximumHardness?.let { brushSettings.maximumHardness = it }
            minimumSize?.let { brushSettings.minimumSize = it }
            maximumSize?.let { brushSettings.maximumSize = it }
        } catch (ignore: NoClassDefFoundError) {
        }

        // This is a separate try, so the defaults are still written when the UI config block above
        // fails to load a class.
        try {
            (settingsList.getSettingsByClass(BrushSettings::class.java) as BrushSettings).run {
                defaultHardness?.let { brushHardness = it }
                defaultSize?.let { brushSize = it }
            }
        } catch (ignore: NoClassDefFoundError) {
        }
    }
}
