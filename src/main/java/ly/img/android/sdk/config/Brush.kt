package ly.img.android.sdk.config

import brushresources.ImageResourceIds
import app.resourceids.MiscResourceIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.c_2
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.panels.item.d0_2
import ly.img.android.pesdk.ui.panels.item.f0_2
import ly.img.android.pesdk.ui.panels.item.h_2
import ly.img.android.pesdk.ui.panels.item.i_2
import ly.img.android.pesdk.ui.panels.item.j_2
import ly.img.android.pesdk.ui.panels.item.k_2
import ly.img.android.pesdk.ui.panels.item.x_2
import uiresources.ColorIds
import uiresources.DrawableIds

/**
 * Each non-null property overrides the matching setting when applyOn runs, and a null property
 * leaves that setting as it was.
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

    var defaultColor: Color? = null

    /**
     * Default brush hardness.
     */
    var defaultHardness: Float? = null

    /**
     * Default brush size.
     */
    var defaultSize: Float? = null
    var maximumHardness: Float? = null
    var maximumSize: Float? = null
    var minimumHardness: Float? = null
    var minimumSize: Float? = null

    /**
     * The two try blocks are separate, so a NoClassDefFoundError in the UI part still lets the
     * default hardness and size be applied.
     */
    fun applyOn(settingsList: SettingsList) {
        try {
            val brushSettings = settingsList.q0(UiConfigBrush::class.java) as UiConfigBrush
            actions?.let {
                val itemList = brushSettings.f0()
                // The list is cleared first, so the array replaces it fully, in array order. An
                // empty array leaves no actions, and a duplicate entry adds a duplicate item.
                itemList.clear()
                for (action in it) {
                    val item: i_2 = when (action) {
                        BrushAction.COLOR -> h_2(
                            4,
                            (settingsList.q0(BrushSettings::class.java) as BrushSettings).y0()
                        )
                        BrushAction.HARDNESS -> i_2(1, ImageResourceIds.fillHardness, ImageSource.create(DrawableIds.hardnessIcon))
                        BrushAction.SIZE -> i_2(5, ImageResourceIds.size, ImageSource.create(MiscResourceIds.resId))
                    }
                    itemList.add(item)
                }
            }

            canvasActions?.let { selected ->
                val itemList = brushSettings.g0()
                // Cleared first, as with actions. A non-null array replaces the canvas items, and
                // an empty one leaves none.
                itemList.clear()
                // Items are always created; only the selected ones end up in the groups.
                f0_2.l.b(
                    list = itemList,
                    groups = listOfNotNull(
                        listOfNotNull(
                            d0_2(
                                7,
                                ImageResourceIds.delete,
                                ImageSource.create(DrawableIds.deleteIcon)
                            ).takeIf { BrushCanvasAction.DELETE in selected }
                        ),
                        listOfNotNull(
                            d0_2(
                                6,
                                ImageResourceIds.toFront,
                                ImageSource.create(DrawableIds.toFrontIcon)
                            ).takeIf { BrushCanvasAction.BRINGTOFRONT in selected }
                        ),
                        listOfNotNull(
                            x_2(
                                3,
                                DrawableIds.undoIcon,
                                false
                            ).takeIf { BrushCanvasAction.UNDO in selected },
                            x_2(
                                2,
                                DrawableIds.redoIcon,
                                false
                            ).takeIf { BrushCanvasAction.REDO in selected }
                        )
                    )
                )
            }
            defaultColor?.let { brushSettings.h0(it.value) }
            colors?.let {
                val palette = brushSettings.T()
                // The entry built from ColorIds.original always comes first, ahead of the
                // configured colors.
                palette.clear()
                palette.add(k_2(ColorIds.original))
                for (entry in it) {
                    // An entry without a color throws a RuntimeException, which this catch does
                    // not handle. applyOn then stops with the palette only partly filled.
                    palette.add(
                        j_2(
                            entry.name,
                            c_2(entry.color?.value ?: throw RuntimeException("Sticker color value is not defined"))
                        )
                    )
                }
            }
            // Each bound is applied only if set, and the minimum and maximum are not compared with
            // each other here.
            minimumHardness?.let { brushSettings.m0(it) }
            maximumHardness?.let { brushSettings.j0(it) }
            minimumSize?.let { brushSettings.n0(it) }
            maximumSize?.let { brushSettings.k0(it) }
        } catch (ignore: NoClassDefFoundError) {
        }

        try {
            (settingsList.q0(BrushSettings::class.java) as BrushSettings).run {
                // Defaults are applied after the bounds have been set.
                defaultHardness?.let { H0(it) }
                defaultSize?.let { I0(it) }
            }
        } catch (ignore: NoClassDefFoundError) {
        }
    }
}
