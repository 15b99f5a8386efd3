package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import tools.ToolData
import tools.ToolDataBinding
import assets.AssetConfigBuilder

/**
 * Holds the id of the selected menu and the registries of panels and titles.
 */
class UiState : ImglyState() {

    /**
     * These registries live in the companion object, so all UiState instances share them.
     */
    companion object {
        private var titleAdapter = AssetConfigBuilder<ToolDataBinding>(ToolDataBinding::class.java)
        private var panelAdapter = AssetConfigBuilder<ToolData>(ToolData::class.java)

        @JvmStatic
        fun panelKey(panel: ToolData) = panelAdapter.add(panel)

        @JvmStatic
        fun titleKey(title: ToolDataBinding) = titleAdapter.add(title)

        /**
         * Null when no tool is registered under the id.
         */
        @JvmStatic
        fun findPanel(id: String) = panelAdapter.findById(id)
    }

    private var selectedMenuId: String? = null
    /**
     * Null until setMenuState has been called. The title is looked up on every read.
     */
    val title: ToolDataBinding? get() = selectedMenuId?.let { titleAdapter.findById(it) }

    fun setMenuState(menuState: UiStateMenu) {
        // Only the id is kept, and the binding is resolved later from the shared title registry.
        selectedMenuId = menuState.currentToolData.id
    }
}
