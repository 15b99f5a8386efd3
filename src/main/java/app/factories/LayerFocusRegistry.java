/*
 * Maps the focus layer class and the focus render operation class to separate handler instances,
 * each created once when this class initializes.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.FocusLayer;
import ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation;

public abstract class LayerFocusRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(FocusLayer.class, new ly.img.android.pesdk.backend.layer.FocusCallbacks());
        factories.put(RoxFocusOperation.class, new ly.img.android.pesdk.backend.operator.rox.RoxFocusOperationCalls());
    }
}
