/*
 * Registers two frame tools with UiState at class initialization, each key getting a panel class
 * and a title from FrameStrings.
 */
package app.assets.defaults;

import frame.FrameStrings;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import tools.ToolData;
import tools.ToolDataBinding;

abstract class FrameToolRegistration {
    static {
        // The plain frame key opens FrameOptionToolPanel, while FrameToolPanel sits under the
        // replacement key below; the two must not be swapped by name alone.
        UiState.panelKey(new ToolData("imgly_tool_frame", FrameOptionToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_frame", FrameStrings.toolTitle));
        UiState.panelKey(new ToolData("imgly_tool_frame_replacement", FrameToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_frame_replacement", FrameStrings.replacementTitle));
    }

    // Calling this loads the class, which runs the registrations above.
    static void init(StateHandler stateHandler) {
    }
}
