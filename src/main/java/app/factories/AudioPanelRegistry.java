/*
 * Maps two audio panel classes and one slider widget class to handler instances, each built once
 * at class initialization.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel;
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel;
import ly.img.android.pesdk.ui.widgets.AudioPlayWindowSliderView;

public abstract class AudioPanelRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(AudioGalleryToolPanel.class, new ly.img.android.pesdk.ui.panels.AudioGalleryToolPanelCalls());
        factories.put(AudioOverlayOptionsToolPanel.class, new ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanelCalls());
        // Each value is one instance created here and returned to every lookup of that key.
        factories.put(AudioPlayWindowSliderView.class, new ly.img.android.pesdk.ui.widgets.AudioOverlayCallHandler());
    }
}
