/*
 * Registers the filter tool with UiState during class initialization, mapping the key
 * "imgly_tool_filter" to FilterToolPanel and to FilterStrings.toolTitle; the panel and title
 * entries must use the same key.
 */
package app.assets.defaults;

import filter.FilterStrings;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FilterToolPanel;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import tools.ToolData;
import tools.ToolDataBinding;

abstract class FilterToolRegistration {
    static {
        UiState.panelKey(new ToolData("imgly_tool_filter", FilterToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_filter", FilterStrings.toolTitle));
    }

    // Calling this loads the class, which runs the registration above.
    static void init(StateHandler stateHandler) {
    }
}
