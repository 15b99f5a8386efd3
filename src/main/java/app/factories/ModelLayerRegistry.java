package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.e1_2;
import ly.img.android.pesdk.backend.layer.p0_2;

public abstract class ModelLayerRegistry {
    /**
     * HashMap is unsynchronized, so any write after initialization needs external locking across
     * threads.
     */
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(e1_2.class, new p0_2());
    }
}
