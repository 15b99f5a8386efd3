/*
 * Binds five text tool ids to panel classes with UiState.panelKey and to zl.d_2 constants with
 * UiState.titleKey, once, in the static initializer. The five are the tool itself plus its
 * options, font and two color panels.
 */
package app.assets.defaults;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionTextBackgroundToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionTextForegroundToolPanel;
import ly.img.android.pesdk.ui.panels.TextFontOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextToolPanel;
import tools.ToolData;
import tools.ToolDataBinding;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import zl.d_2;

/**
 * 文本工具的视图绑定
 */
abstract class TextToolRegistrar {

    // 类加载时注册一次
    static {

        // 背景颜色选项
        UiState.panelKey(new ToolData("imgly_tool_text_background_color", ColorOptionTextBackgroundToolPanel.class));
        // The background and foreground color ids pass the same d_2.r, while the font, options and
        // tool ids pass d_2.n, d_2.q and d_2.o.
        UiState.titleKey(new ToolDataBinding("imgly_tool_text_background_color", d_2.r));

        // 文字颜色选项
        UiState.panelKey(new ToolData("imgly_tool_text_foreground_color", ColorOptionTextForegroundToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_text_foreground_color", d_2.r));

        // 文字字体选项
        UiState.panelKey(new ToolData("imgly_tool_text_font", TextFontOptionToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_text_font", d_2.n));

        // 文字选项
        UiState.panelKey(new ToolData("imgly_tool_text_options", TextOptionToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_text_options", d_2.q));

        // 文字工具
        UiState.panelKey(new ToolData("imgly_tool_text", TextToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_text", d_2.o));
    }

    /**
     * Invoking this static method initializes the class, so the five bindings are in place once it
     * returns.
     */
    static void registerTextTools(StateHandler stateHandler) {
    }
}
