/*
 * Binds six text-design tool ids to panel classes with UiState.panelKey, and pairs each id with a
 * d_2 constant through UiState.titleKey. All of this happens inside a static initializer that runs
 * once per class initialization.
 */
package app.assets.defaults;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.LegacyObviLixOptionToolPanel;
import ly.img.android.pesdk.ui.panels.LegacyObviLixToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixColorToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixLayoutToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixOptionToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixToolPanel;
import am.d_2;
import tools.ToolData;
import tools.ToolDataBinding;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * 文本设计工具的视图绑定
 */
abstract class ObviLixToolRegistrar {

    // 类加载时注册一次
    static {

        // 旧版设计文本布局选项
        UiState.panelKey(new ToolData("imgly_tool_text_design_layout_legacy", LegacyObviLixOptionToolPanel.class));
        // The four layout, options and color ids, legacy or not, pass d_2.z, while the two base
        // tool ids pass d_2.x.
        UiState.titleKey(new ToolDataBinding("imgly_tool_text_design_layout_legacy", d_2.z));

        // 旧版设计文本工具
        UiState.panelKey(new ToolData("imgly_tool_text_design_legacy", LegacyObviLixToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_text_design_legacy", d_2.x));

        // 设计文本布局选项
        UiState.panelKey(new ToolData("imgly_tool_text_design_layout", ObviLixLayoutToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_text_design_layout", d_2.z));

        // 设计文本选项
        UiState.panelKey(new ToolData("imgly_tool_text_design_options", ObviLixOptionToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_text_design_options", d_2.z));

        // 设计文本颜色
        UiState.panelKey(new ToolData("imgly_tool_text_design_color", ObviLixColorToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_text_design_color", d_2.z));

        // 设计文本
        UiState.panelKey(new ToolData("imgly_tool_text_design", ObviLixToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_text_design", d_2.x));
    }

    /**
     * Calling this initializes the class, which runs the block above on first use; the method body
     * adds nothing.
     */
    static void registerObviLixTools(StateHandler stateHandler) {
    }
}
