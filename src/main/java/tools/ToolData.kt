package tools

import ly.img.android.pesdk.backend.model.config.AssetConfig2
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

/**
 * A tool of the editor: its id and the class of the panel that shows it. UiState keeps these by
 * id, and UiStateMenu creates a fresh panel each time the tool is opened.
 */
class ToolData(id: String, val panelClass: Class<out AbstractToolPanel>) : AssetConfig2(id) {

    override fun getConfigType(): Class<*> = ToolData::class.java

    /**
     * A new panel of this tool for the session, or null when the panel's module is not part of
     * the build.
     */
    fun createPanel(stateHandler: StateHandler): AbstractToolPanel? = try {
        panelClass.getConstructor(StateHandler::class.java).newInstance(stateHandler)
    } catch (e: NoClassDefFoundError) {
        null
    }
}
