/*
 * Registers two audio tools with UiState at class initialization: the overlay options panel and
 * the audio gallery panel, each under its own key with a panel entry and a title entry.
 */
package app.assets.defaults;

import audio.StringResources;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel;
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import tools.ToolData;
import tools.ToolDataBinding;

abstract class AudioToolRegistration {
    static {
        UiState.panelKey(new ToolData("imgly_tool_audio_overlay_options", AudioOverlayOptionsToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_audio_overlay_options", StringResources.toolTitle));
        // The gallery reuses StringResources.toolTitle, the same title as the options tool, so
        // only the key and the panel class differ between them.
        UiState.panelKey(new ToolData("imgly_tool_audio_gallery", AudioGalleryToolPanel.class));
        UiState.titleKey(new ToolDataBinding("imgly_tool_audio_gallery", StringResources.toolTitle));
    }

    // Calling this loads the class, which runs the registrations above.
    static void init(StateHandler stateHandler) {
    }
}
