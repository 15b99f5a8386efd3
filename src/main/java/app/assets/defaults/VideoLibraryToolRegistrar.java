/*
 * Binds the imgly_tool_video_library id to VideoLibraryToolPanel and to em.d_2.b, once, from the
 * static initializer.
 */
package app.assets.defaults;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel;
import em.d_2;
import tools.ToolData;
import tools.ToolDataBinding;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * 选择视频的工具视图注册
 */
abstract class VideoLibraryToolRegistrar {

    // 类加载时注册一次
    static {
        UiState.panelKey(new ToolData("imgly_tool_video_library", VideoLibraryToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_video_library", d_2.b));
    }

    /**
     * A call initializes the class, which runs the binding the first time; later calls do nothing.
     */
    static void registerVideoLibraryTool(StateHandler stateHandler) {
    }
}
