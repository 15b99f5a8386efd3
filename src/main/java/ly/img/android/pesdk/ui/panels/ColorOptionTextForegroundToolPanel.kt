package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Panel that lets the user pick the foreground color of the current text layer.
 */
open class ColorOptionTextForegroundToolPanel(stateHandler: StateHandler) :
    AbstractTextColorToolPanel(stateHandler) {
    companion object {}

    override fun getColor(): Int {
        // Falls back to 0 when no text layer is selected.
        return getCurrentTextLayerSettings()?.textConfig?.color ?: 0
    }

    override fun getColorList() = textConfig.textColorList

    /**
     * The UI text state always takes the color; the current layer, if any, is changed and then
     * notified.
     */
    override fun setColor(color: Int) {
        uiStateText.setForegroundColor(color)
        getCurrentTextLayerSettings()?.apply {
            textConfig.color = color
            notifyConfigChanged()
        }
    }
}
