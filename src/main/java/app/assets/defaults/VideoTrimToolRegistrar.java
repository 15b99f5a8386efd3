/*
 * Registers the video trim tool's panel class and its icon binding under the id imgly_tool_trim
 * through UiState, in a static block that runs when the class is first initialized.
 */
package app.assets.defaults;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import tools.ToolData;
import tools.ToolDataBinding;

abstract class VideoTrimToolRegistrar {
  // The trim tool is registered once, when this class is initialized
  static {
    UiState.panelKey(new ToolData("imgly_tool_trim", VideoTrimToolPanel.class));
    UiState.titleKey(new ToolDataBinding("imgly_tool_trim", icons.TrimToolIcons.TRIM_ICON));
  }

  static void initialize(StateHandler stateHandler) {
  }
}
