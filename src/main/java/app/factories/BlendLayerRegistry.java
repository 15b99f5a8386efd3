package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.b1_2;
import ly.img.android.pesdk.backend.layer.e0_2;

public abstract class BlendLayerRegistry {
    /**
     * A second put with the same key would silently replace this entry.
     */
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(b1_2.class, new e0_2());
    }
}
