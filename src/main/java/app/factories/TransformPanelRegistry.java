/*
 * Maps the transform tool panel class to one shared handler instance, created once by the static
 * initializer.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import ly.img.android.pesdk.ui.panels.TransformToolPanelCalls;

public abstract class TransformPanelRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(TransformToolPanel.class, new TransformToolPanelCalls());
    }
}
