/*
 * Maps the frame layer class and the frame settings state class to handler instances in one map,
 * both built once at class initialization.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.FrameLayer;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import stateevents.FrameSettingsEventAccessor;

public abstract class FrameLayerRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(FrameLayer.class, new ly.img.android.pesdk.backend.layer.FrameLayerCalls());
        factories.put(FrameSettings.class, new FrameSettingsEventAccessor());
    }
}
