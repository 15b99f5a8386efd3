package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText

/**
 * A colour of the selected text layer, chosen from a list of [UiConfigText].
 */
abstract class AbstractTextColorToolPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

    protected val textConfig: UiConfigText = stateHandler.getStateModel(UiConfigText::class.java)

    protected val uiStateText: UiStateText = stateHandler.getStateModel(UiStateText::class.java)

    private val layerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)

    /** The selected layer if it is a text, else null. */
    protected fun getCurrentTextLayerSettings(): TextLayerSettings? =
        layerListSettings.getSelected() as? TextLayerSettings
}
