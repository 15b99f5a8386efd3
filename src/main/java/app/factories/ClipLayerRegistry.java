package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.c1_2;
import ly.img.android.pesdk.backend.layer.h0_2;

public abstract class ClipLayerRegistry {
    /**
     * Lookup uses the exact Class key, and an unregistered class yields null.
     */
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(c1_2.class, new h0_2());
    }
}
