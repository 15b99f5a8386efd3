/*
 * Reads and writes the background color of the selected text layer for the shared text color
 * panel, offering textBackgroundColorList as choices. setColor updates uiStateText first and then,
 * only if a text layer is selected, that layer's config. getColor returns 0 when none is selected.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Panel that lets the user pick the background color of the current text layer.
 */
open class ColorOptionTextBackgroundToolPanel(stateHandler: StateHandler) :
    AbstractTextColorToolPanel(stateHandler) {
    companion object {
        const val TOOL_ID = "imgly_tool_text_background_color"
    }

    override fun getColor(): Int {
        return getCurrentTextLayerSettings()?.textConfig?.backgroundColor ?: 0
    }

    override fun getColorList() = textConfig.textBackgroundColorList

    override fun setColor(color: Int) {
        uiStateText.setBackgroundColor(color)

        getCurrentTextLayerSettings()?.apply {
            textConfig.backgroundColor = color
            notifyConfigChanged()
        }
    }
}
