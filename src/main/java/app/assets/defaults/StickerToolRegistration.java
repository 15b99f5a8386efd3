/*
 * Registers four sticker tools with UiState when the class is initialized: sticker selection,
 * sticker options, ink color and tint color, each key bound to one panel class and one title from
 * StringIds.
 */
package app.assets.defaults;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionStickerInkToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionStickerTintToolPanel;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.panels.StickerToolPanel;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import sticker.StringIds;
import tools.ToolData;
import tools.ToolDataBinding;

abstract class StickerToolRegistration {
    static {
        // Selection and options each get their own title, selectionTitle and optionsTitle.
        UiState.panelKey(new ToolData("imgly_tool_sticker_selection", StickerToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_sticker_selection", StringIds.selectionTitle));
        UiState.panelKey(new ToolData("imgly_tool_sticker_options", StickerOptionToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_sticker_options", StringIds.optionsTitle));
        UiState.panelKey(new ToolData("imgly_tool_sticker_ink_color", ColorOptionStickerInkToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_sticker_ink_color", StringIds.colorTitle));
        // The tint color tool reuses StringIds.colorTitle from the ink color tool, so only the key
        // and the panel class set the two apart.
        UiState.panelKey(new ToolData("imgly_tool_sticker_tint_color", ColorOptionStickerTintToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_sticker_tint_color", StringIds.colorTitle));
    }

    // Calling this loads the class, which runs the registrations above.
    static void init(StateHandler stateHandler) {
    }
}
