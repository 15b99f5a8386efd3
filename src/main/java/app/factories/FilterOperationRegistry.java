package app.factories;

import java.util.HashMap;

import filterevents.GlFilterOperationEventAccessor;
import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation;

public abstract class FilterOperationRegistry {
    /**
     * The preview GL filter and the Rox filter operation are distinct keys with distinct values.
     */
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(GlFilterOperation.class, new GlFilterOperationEventAccessor());
        factories.put(RoxFilterOperation.class, new ly.img.android.pesdk.backend.operator.rox.RoxFilterOperationCalls());
    }
}
