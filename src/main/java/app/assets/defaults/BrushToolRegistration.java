/*
 * Registers the brush tool and its color option tool with UiState when the class is initialized,
 * giving each key a panel class and a title.
 */
package app.assets.defaults;

import brush.BrushStrings;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionBrushToolPanel;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import tools.ToolData;
import tools.ToolDataBinding;

abstract class BrushToolRegistration {
    static {
        UiState.panelKey(new ToolData("imgly_tool_brush", BrushToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_brush", BrushStrings.toolTitle));
        // The color tool has its own title, BrushStrings.colorTitle, rather than the brush tool's
        // title, and its own panel class.
        UiState.panelKey(new ToolData("imgly_tool_brush_color", ColorOptionBrushToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_brush_color", BrushStrings.colorTitle));
    }

    // Calling this loads the class, which runs the registrations above.
    static void init(StateHandler stateHandler) {
    }
}
