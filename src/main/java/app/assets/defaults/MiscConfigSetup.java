package app.assets.defaults;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import res.ColorIds;
import tools.ToolData;
import tools.ToolDataBinding;

/**
 * Registers the tool that belongs to no tool module of its own: the main menu, which the editor
 * opens first, so it is registered before the packs that UiConfigSetup applies. UiConfigSetup
 * registers the same tool when it is first used; look-ups by id find the first entry.
 */
abstract class MiscConfigSetup {
    static {
        // Runs once per class load. Both calls must use the same id string.
        UiState.panelKey(new ToolData("imgly_tool_mainmenu", MenuToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_mainmenu", ColorIds.mainMenu));
    }

    // Calling this loads the class, which runs the registration above.
    static void registerMisc(StateHandler stateHandler) {
    }
}
