/*
 * Holds one entry keyed by the crop layer class, whose value is a single instance built at class
 * initialization.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.CropLayer;
import ly.img.android.pesdk.backend.layer.RotationLayer;

public abstract class ClipLayerRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(CropLayer.class, new RotationLayer());
    }
}
