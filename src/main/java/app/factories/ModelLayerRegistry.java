/*
 * Maps the text layer renderer class to one shared layer instance, created once during static
 * initialization.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.TextLayerRenderer;
import ly.img.android.pesdk.backend.layer.FlipTransformSettingsLayer;

public abstract class ModelLayerRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(TextLayerRenderer.class, new FlipTransformSettingsLayer());
    }
}
