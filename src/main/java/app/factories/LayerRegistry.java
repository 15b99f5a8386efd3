package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.d1_2;
import ly.img.android.pesdk.backend.layer.l0_2;

public abstract class LayerRegistry {
    /**
     * There is a single entry, so get on any other class returns null.
     */
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(d1_2.class, new l0_2());
    }
}
