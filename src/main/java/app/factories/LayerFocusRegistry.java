package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.y0_2;
import ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation;

public abstract class LayerFocusRegistry {
    /**
     * One map holds both a layer class key and an operation class key.
     */
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(y0_2.class, new ly.img.android.pesdk.backend.layer.j_2());
        factories.put(RoxFocusOperation.class, new ly.img.android.pesdk.backend.operator.rox.a0_2());
    }
}
