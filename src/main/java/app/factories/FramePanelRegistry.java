/*
 * Maps the frame tool panel and frame option panel classes to their own handler instances, both
 * created once by the static initializer; absent keys return null.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanelCalls;
import ly.img.android.pesdk.ui.panels.FrameToolPanelCalls;

public abstract class FramePanelRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(FrameOptionToolPanel.class, new FrameOptionToolPanelCalls());
        factories.put(FrameToolPanel.class, new FrameToolPanelCalls());
    }
}
