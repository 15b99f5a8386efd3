/*
 * Maps the sprite duration tool panel class to one shared handler instance, created once by the
 * static initializer.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

public abstract class SpriteDurationRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(SpriteDurationToolPanel.class, new ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationPanelCalls());
    }
}
