/*
 * Registers the overlay tool with UiState during class initialization: the key
 * "imgly_tool_overlay" gets OverlayToolPanel as its panel and OverlayStrings.toolTitle as its
 * title, and both calls must use that same key.
 */
package app.assets.defaults;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.OverlayToolPanel;
import overlay.OverlayStrings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import tools.ToolData;
import tools.ToolDataBinding;

abstract class OverlayToolRegistration {
    static {
        UiState.panelKey(new ToolData("imgly_tool_overlay", OverlayToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_overlay", OverlayStrings.toolTitle));
    }

    // Calling this loads the class, which runs the registration above.
    static void init(StateHandler stateHandler) {
    }
}
