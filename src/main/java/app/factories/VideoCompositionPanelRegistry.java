/*
 * Maps the video composition panel class and its trim panel class to separate handler instances,
 * created once by the static initializer; any other Class key returns null.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel;
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel;
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanelCalls;
import ly.img.android.pesdk.ui.panels.TrimPanelCalls;

public abstract class VideoCompositionPanelRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(VideoCompositionToolPanel.class, new VideoCompositionToolPanelCalls());
        factories.put(VideoCompositionTrimToolPanel.class, new TrimPanelCalls());
    }
}
