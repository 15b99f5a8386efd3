/*
 * Registers the sprite duration tool with UiState at class initialization. Its panel class,
 * SpriteDurationToolPanel, comes from a different package from the other tool panels here; its
 * title is SpriteDurationStrings.toolTitle.
 */
package app.assets.defaults;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;
import spriteduration.SpriteDurationStrings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import tools.ToolData;
import tools.ToolDataBinding;

abstract class SpriteDurationToolRegistration {
    static {
        UiState.panelKey(new ToolData("imgly_tool_sprite_duration", SpriteDurationToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_sprite_duration", SpriteDurationStrings.toolTitle));
    }

    // Calling this loads the class, which runs the registration above.
    static void init(StateHandler stateHandler) {
    }
}
