/*
 * Maps the overlay GL layer class to a single shared instance, built during static initialization.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.OverlayGlLayer;
import ly.img.android.pesdk.backend.layer.OverlayLayer;

public abstract class BlendLayerRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(OverlayGlLayer.class, new OverlayLayer());
    }
}
