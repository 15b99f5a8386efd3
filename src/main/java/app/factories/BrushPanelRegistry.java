/*
 * Maps the brush tool panel class to one shared handler instance, created once by the static
 * initializer.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.panels.BrushPanelCalls;

public abstract class BrushPanelRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(BrushToolPanel.class, new BrushPanelCalls());
    }
}
