/*
 * Maps the color pipette layer class to one shared event handler instance, built during static
 * initialization.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.ColorPipetteLayer;
import ly.img.android.pesdk.backend.layer.ImageRectLayerEvents;

public abstract class LayerRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(ColorPipetteLayer.class, new ImageRectLayerEvents());
    }
}
