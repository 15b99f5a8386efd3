/*
 * Registers the focus tool with UiState during class initialization: one key gets both
 * FocusToolPanel and FocusStrings.toolTitle, so renaming the key means changing both calls.
 */
package app.assets.defaults;

import focus.FocusStrings;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FocusToolPanel;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import tools.ToolData;
import tools.ToolDataBinding;

abstract class FocusToolRegistration {
    static {
        UiState.panelKey(new ToolData("imgly_tool_focus", FocusToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_focus", FocusStrings.toolTitle));
    }

    // Calling this loads the class, which runs the registration above.
    static void init(StateHandler stateHandler) {
    }
}
