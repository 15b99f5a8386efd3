/*
 * Maps the brush layer class to one shared callbacks instance, built when this class is first
 * initialized.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.BrushLayer;

public abstract class EffectLayerRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(BrushLayer.class, new ly.img.android.pesdk.backend.layer.LayerEventCallbacks());
    }
}
