/*
 * Maps the text option tool panel class to one shared handler instance, built when this class is
 * initialized.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanelCalls;

public abstract class TextOptionPanelRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(TextOptionToolPanel.class, new TextOptionToolPanelCalls());
    }
}
