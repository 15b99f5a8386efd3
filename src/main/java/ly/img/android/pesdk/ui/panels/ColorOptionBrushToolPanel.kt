/*
 * Binds the generic colour list to the brush. The base panel preselects the entry matching
 * getColor and sends taps and pipette colours to setColor, which here writes the brush colour into
 * BrushSettings.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.panels.item.ColorItem

/**
 * The brush colour tool: the colours of [UiConfigBrush.colorList] for the brush of [BrushSettings].
 */
open class ColorOptionBrushToolPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {
    private val brushSettings = stateHandler.getStateModel(BrushSettings::class.java)
    private val brushConfig = stateHandler.getStateModel(UiConfigBrush::class.java)

    override fun getColor(): Int = brushSettings.getBrushColorValueOrDefault()

    override fun setColor(color: Int) {
        brushSettings.setBrushColor(color)
    }

    override fun getColorList(): List<ColorItem> = brushConfig.colorList
}
