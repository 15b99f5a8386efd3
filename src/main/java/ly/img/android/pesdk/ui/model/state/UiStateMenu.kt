package ly.img.android.pesdk.ui.model.state

import android.util.Log

import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import tools.ToolData

/**
 * Keeps the editor's tool stack and broadcasts each change to it as a named event.
 */
class UiStateMenu : ImglyState() {
    companion object

    private val progressState by lazy { getSettings(ProgressState::class.java) }

    /**
     * toolStack[0] -> Contains the menu dependent on the startToolId, this could be main menu or an individual tool
     */
    lateinit var toolStack: ToolStack
        private set

    var startToolId: String? = null

    /**
     * Returns the Current active Tool from the stack
     */
    val currentToolData get() = toolStack[toolStack.size - 1].toolData
    val currentToolEntry get() = toolStack[toolStack.size - 1]
    val currentToolPanel get() = toolStack[toolStack.size - 1].toolPanel
    val startToolIdOrDefault get() = startToolId ?: "imgly_tool_mainmenu"

    /**
     * Returns null for the bottom entry, and also when the panel is not on the stack (index -1
     * gives -2).
     */
    fun getPreviousToolEntry(toolPanel: AbstractToolPanel): ToolEntry? {
        val index = toolStack.indexOfFirst { it.toolPanel == toolPanel }
        return toolStack.getOrNull(index - 1)
    }


    /**
     * Also true when the start tool is not the main menu, because only the stack depth is checked.
     */
    val isOnMainMenu get() = toolStack.size <= 1
    /**
     * Leaves the active menu.
     *
     * @param revert if true revert the changes of the last menu
     */
    fun leaveCurrentTool(revert: Boolean) {
        // The bottom entry is never removed; with one entry this does nothing.
        if (toolStack.size > 1) {
            val entry = currentToolEntry
            // If the panel refuses to detach, the stack stays unchanged and the panel is told why
            // through onDetachPrevented.
            if (entry.toolPanel.canDetach()) {
                notifyChange(if (revert) "UiStateMenu.CANCEL_AND_LEAVE" else "UiStateMenu.ACCEPT_AND_LEAVE")
                toolStack.remove(entry)
                entry.toolPanel.detach(revert)
                // Changes are reverted only after the panel has been detached from the view.
                if (revert)
                    entry.toolPanel.revertChanges()
                entry.toolPanel.onDetach()

                notifyChange("UiStateMenu.TOOL_STACK_CHANGED")
                notifyChange(if (revert) "UiStateMenu.LEAVE_AND_REVERT_TOOL" else "UiStateMenu.LEAVE_TOOL")

                // ENTER_GROUND fires only when this call has brought the stack back to its base
                // entry.
                if (toolStack.size == 1) {
                    notifyChange("UiStateMenu.ENTER_GROUND")
                }
            } else {
                entry.toolPanel.onDetachPrevented(revert)
            }
        }
    }

    fun onAcceptClicked() {
        notifyChange("UiStateMenu.ACCEPT_CLICKED")
    }

    fun onCancelClicked() {
        notifyChange("UiStateMenu.CANCEL_CLICKED")
    }

    /**
     * Close and save requests are ignored while ProgressState reports work in progress.
     */
    fun onCloseClicked() {
        if (!progressState.isInProgress()) {
            notifyChange("UiStateMenu.CLOSE_CLICKED")
        }
    }

    fun onSaveClicked() {
        if (!progressState.isInProgress()) {
            notifyChange("UiStateMenu.SAVE_CLICKED")
        }
    }

    /**
     * The tool on top when the layer selection last changed. The selection opens its layer's tool
     * only while that tool is still on top: a tool opened after the change (the sticker selection
     * that "add" opens after deselecting the sticker, say) stays open.
     */
    @JvmField
    var selectionToolEntry: ToolEntry? = null

    fun openLayerTool(listSettings: LayerListSettings) {
        val settings = listSettings.getSelected()
        // With no layer selected, go back to ground; a selected layer without a tool id leaves the
        // stack unchanged.
        if (settings != null) {
            val id = settings.toolId
            if (id != null) {
                this.replaceWithToolById(id)
            }
        } else {
            this.popToGround()
        }
    }

    /**
     * Stops a nested popToGround from starting while the detach loop below is running.
     */
    private var popping = false
    /**
     * Detaches the tools above the first element of the tool stack and goes back to ground.
     */
    fun popToGround() {
        if (toolStack.size > 1 && !popping) {
            popping = true
            var keepSize = true
            for (index in (toolStack.size - 1) downTo 1) {
                (toolStack.removeAt(index)).toolPanel.detach(false)
                keepSize = false
            }
            notifyChange("UiStateMenu.TOOL_STACK_CHANGED")
            notifyChange(if (keepSize) "UiStateMenu.ENTER_TOOL" else "UiStateMenu.LEAVE_TOOL")
            notifyChange("UiStateMenu.ENTER_GROUND")
            popping = false
        }
    }

    /**
     * Shortcut for replace the nearest flyout with the new, or push if non can ben replaced
     * @param toolId the toolId to replace
     */
    fun replaceWithToolById(toolId: String) {
        val toolData = UiState.findPanel(toolId)
        if (toolData != null) {
            this.replaceWithTool(toolData)
        } else {
            this.popToGround()
        }
    }

    /**
     * Replace the current nearst flyout with the new {@param newTool}
     * it pop all stacked tool from the stack and detach their panels
     */
    fun replaceWithTool(newTool: ToolData) {
        val entry = currentToolEntry
        if (entry.toolData != newTool) {
            // Stays true only when the stack held just its base entry, so the event is ENTER_TOOL;
            // otherwise tools were left, so LEAVE_TOOL.
            var keepSize = true
            for (index in (toolStack.size - 1) downTo 1) {
                (toolStack.removeAt(index)).toolPanel.detach(false)
                keepSize = false
            }
            toolStack.addTool(newTool)
            notifyChange("UiStateMenu.TOOL_STACK_CHANGED")
            notifyChange(if (keepSize) "UiStateMenu.ENTER_TOOL" else "UiStateMenu.LEAVE_TOOL")
        } else {
            entry.toolPanel.refresh()
        }
    }

    /**
     * Shortcut for push a {@link ly.img.android.pesdk.ui.panels.AbstractToolPanel flyout}
     * on top of the stack from the tool id
     */
    fun pushToolById(toolId: String) {
        val toolData = UiState.findPanel(toolId)
        if (toolData != null) {
            pushTool(toolData)
        } else {
            this.popToGround()
        }
    }

    /**
     * Push a {@link ly.img.android.pesdk.ui.panels.AbstractToolPanel flyout} on top
     * of the stack
     *
     */
    fun pushTool(newTool: ToolData) {
        // Pushing the tool already on top sends REFRESH_PANEL instead of stacking a duplicate.
        if (newTool != currentToolData) {
            toolStack.addTool(newTool)
            notifyChange("UiStateMenu.TOOL_STACK_CHANGED")
            notifyChange("UiStateMenu.ENTER_TOOL")
        } else {
            notifyChange("UiStateMenu.REFRESH_PANEL")
        }
    }

    override fun attachTo(stateHandler: StateHandler) {
        super.attachTo(stateHandler)

        // Request the main menu config by its class name
        getSettingsByName("ly.img.android.pesdk.ui.model.state.UiConfigMainMenu")
        toolStack = ToolStack(stateHandler)

        // Throws if the start tool id, or the default main menu id, has no ToolData.
        val mainTool = UiState.findPanel(startToolIdOrDefault)!!
        toolStack.addTool(mainTool)

        notifyChange("UiStateMenu.TOOL_STACK_CHANGED")
        notifyChange("UiStateMenu.ENTER_TOOL")
    }

    class ToolEntry(@JvmField val toolData: ToolData, @JvmField val toolPanel: AbstractToolPanel)

    class ToolStack constructor(private val stateHandler: StateHandler) : ArrayList<ToolEntry>() {
        /**
         * Returns false and leaves the stack unchanged when the panel cannot be created.
         */
        fun addTool(panelData: ToolData): Boolean {
            val panel = panelData.createPanel(stateHandler)
            return if (panel != null) {
                super.add(ToolEntry(panelData, panel))
            } else {
                Log.e("IMGLY", "Panel class not found, you may not have included the package")
                false
            }
        }
    }
}
