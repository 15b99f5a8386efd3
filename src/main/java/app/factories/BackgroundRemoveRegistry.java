/*
 * Maps the background-removal operation class to one handler instance, created when the class is
 * first initialized; any other key returns null.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.operator.rox.RoxBackgroundRemoveOperation;

public abstract class BackgroundRemoveRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(RoxBackgroundRemoveOperation.class, new ly.img.android.pesdk.backend.operator.rox.RoxBackgroundRemoveOperationCalls());
    }
}
