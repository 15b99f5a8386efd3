/*
 * Maps the video trim panel class and the trim slider widget class to their own handler instances,
 * both built once at class initialization.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;
import ly.img.android.pesdk.ui.panels.VideoTrimPanelCalls;
import ly.img.android.pesdk.ui.widgets.TrimSlider;
import ly.img.android.pesdk.ui.widgets.TrimSliderCallHandler;

public abstract class TrimPanelRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(VideoTrimToolPanel.class, new VideoTrimPanelCalls());
        factories.put(TrimSlider.class, new TrimSliderCallHandler());
    }
}
