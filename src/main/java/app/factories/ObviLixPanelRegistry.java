/*
 * Maps three tool panel classes, a legacy option panel, a layout panel and an option panel, to
 * handler instances built once at class initialization.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.LegacyObviLixOptionToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixLayoutToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixOptionToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixPanelCalls;
import ly.img.android.pesdk.ui.panels.LegacyObviLixOptionToolPanelCalls;
import ly.img.android.pesdk.ui.panels.ObviLixLayoutToolPanelCalls;

public abstract class ObviLixPanelRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(LegacyObviLixOptionToolPanel.class, new LegacyObviLixOptionToolPanelCalls());
        factories.put(ObviLixLayoutToolPanel.class, new ObviLixLayoutToolPanelCalls());
        // The option panel key is a different Class from the legacy one, so the two panels resolve
        // to separate handlers.
        factories.put(ObviLixOptionToolPanel.class, new ObviLixPanelCalls());
    }
}
