/*
 * Maps the adjustment tool panel class to a single shared handler instance, filled at class
 * initialization.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;

public abstract class AdjustmentPanelRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(AdjustmentToolPanel.class, new ly.img.android.pesdk.ui.panels.AdjustmentToolPanelCalls());
    }
}
