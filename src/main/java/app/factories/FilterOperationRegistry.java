/*
 * Maps the filter operation class to one handler instance, created by the static initializer on
 * first use of this class.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation;

public abstract class FilterOperationRegistry {
    /**
     * Keys match by exact Class only.
     */
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(RoxFilterOperation.class, new ly.img.android.pesdk.backend.operator.rox.RoxFilterOperationCalls());
    }
}
