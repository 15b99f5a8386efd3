/*
 * Maps the video composition operation class to one handler instance, created by the static
 * initializer the first time this class is used.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperationCalls;

public abstract class MediaRegistry {
    /**
     * Keys match by exact Class only.
     */
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(RoxVideoCompositionOperation.class, new RoxVideoCompositionOperationCalls());
    }
}
