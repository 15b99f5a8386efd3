/*
 * Binds two tool ids, composition and composition trim, each to its panel class and to dm.c_2.a,
 * in a static initializer that the JVM runs once, when the class is first initialized.
 */
package app.assets.defaults;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel;
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel;
import tools.ToolData;
import tools.ToolDataBinding;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * 合成工具的视图配置
 */
abstract class CompositionToolRegistrar {

    // 类加载时注册一次
    static {

        // 合成选项
        UiState.panelKey(new ToolData("imgly_tool_composition", VideoCompositionToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_composition", dm.c_2.a));

        // 修剪选项
        UiState.panelKey(new ToolData("imgly_tool_composition_trim", VideoCompositionTrimToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_composition_trim", dm.c_2.a));
    }

    /**
     * Calling this static method forces that initialization, so the bindings are in place once it
     * returns.
     */
    static void registerCompositionTools(StateHandler stateHandler) {
    }
}
