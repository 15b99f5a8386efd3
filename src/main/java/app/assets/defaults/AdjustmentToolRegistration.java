/*
 * Binds the adjustment tool key to its panel class and to its title string in UiState, inside a
 * static block that the JVM runs once, when the class is first initialized; init's body is empty.
 */
package app.assets.defaults;

import adjustment.AdjustmentStrings;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import tools.ToolData;
import tools.ToolDataBinding;

abstract class AdjustmentToolRegistration {
    static {
        // Both entries use one key, so renaming it means changing both calls.
        UiState.panelKey(new ToolData("imgly_tool_adjustment", AdjustmentToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_adjustment", AdjustmentStrings.toolTitle));
    }

    // Calling this loads the class, which runs the registration above.
    static void init(StateHandler stateHandler) {
    }
}
