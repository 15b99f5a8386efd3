/*
 * Maps the sticker option tool panel class to one handler instance, created once during static
 * initialization of this class.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanelCalls;

public abstract class StickerOptionPanelRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(StickerOptionToolPanel.class, new StickerOptionToolPanelCalls());
    }
}
