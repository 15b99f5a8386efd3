/*
 * Binds the imgly_tool_transform id to TransformToolPanel and to bm.d_2.d in a static initializer
 * that runs once.
 */
package app.assets.defaults;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import bm.d_2;
import tools.ToolData;
import tools.ToolDataBinding;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * 裁剪和缩放工具的视图注册
 */
abstract class TransformToolRegistrar {

    // 类加载时注册一次
    static {
        UiState.panelKey(new ToolData("imgly_tool_transform", TransformToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_transform", d_2.d));
    }

    /**
     * Calling it initializes the class and so triggers that binding.
     */
    static void registerTransformTool(StateHandler stateHandler) {
    }
}
