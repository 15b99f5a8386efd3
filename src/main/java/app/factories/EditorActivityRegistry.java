/*
 * Maps the editor activity class and the main menu panel class to handler instances, created once
 * at class initialization; lookups match the exact Class, so subclasses find nothing.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.panels.MenuToolPanelCalls;

public abstract class EditorActivityRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(EditorActivity.class, new ly.img.android.pesdk.ui.activity.EditorActivityCalls());
        factories.put(MenuToolPanel.class, new MenuToolPanelCalls());
    }
}
