package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.a1_2;

public abstract class EffectLayerRegistry {
    /**
     * Keys are exact Class objects, so subclasses do not inherit entries.
     */
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(a1_2.class, new ly.img.android.pesdk.backend.layer.z_2());
    }
}
