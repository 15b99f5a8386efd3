/*
 * Maps layer, layer-base, state, render-operation and GL view classes to handler or accessor
 * instances, all fourteen created once by the static initializer when the class is first used.
 * Lookups go by the exact Class object, so a subclass of any key class finds nothing here unless
 * it has its own entry. Each value is a single instance shared by every caller that looks it up.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperationCalls;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperationCalls;
import ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperationCalls;
import ly.img.android.pesdk.backend.operator.rox.RoxScreenOperationCalls;
import stateevents.EditorShowStateEventAccessor;
import stateevents.TransformSettingsEventAccessor;

public abstract class StateAndOperationRegistry {
    /**
     * Layer, state, operation and view classes share this one map, so a duplicate key anywhere
     * silently replaces an earlier entry.
     */
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(ly.img.android.pesdk.backend.layer.ObviLixStickerRenderer.class, new ly.img.android.pesdk.backend.layer.FlipTransformLayer());
        factories.put(ly.img.android.pesdk.backend.layer.WorldTransformListener.class, new ly.img.android.pesdk.backend.layer.TransformCallbacks());
        factories.put(ly.img.android.pesdk.backend.layer.base.GlLayerBase.class, new ly.img.android.pesdk.backend.layer.base.WorldTransformationCalls());
        factories.put(ly.img.android.pesdk.backend.layer.base.TransformedLayer.class, new ly.img.android.pesdk.backend.layer.base.LayerTransformationCalls());
        // State keys take event accessor or calls objects as values in the same map as the layers,
        // so the values differ in type and callers must cast after lookup.
        factories.put(EditorShowState.class, new EditorShowStateEventAccessor());
        factories.put(LoadState.class, new ly.img.android.pesdk.backend.model.state.LoadStateCalls());
        factories.put(TransformSettings.class, new TransformSettingsEventAccessor());
        factories.put(VideoState.class, new ly.img.android.pesdk.backend.model.state.VideoStateCalls());
        factories.put(RoxCropMaskOperation.class, new ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperationCalls());
        factories.put(RoxLayerCombineOperation.class, new RoxLayerCombineOperationCalls());
        factories.put(RoxLoadOperation.class, new RoxLoadOperationCalls());
        factories.put(RoxScreenOperation.class, new RoxScreenOperationCalls());
        factories.put(RoxWatermarkOperation.class, new RoxWatermarkOperationCalls());
        // The GL view class is the only view key in this map; its value is a different object from
        // the accessor stored under the EditorShowState key above.
        factories.put(ly.img.android.pesdk.backend.views.abstracts.GlView.class,
                new ly.img.android.pesdk.backend.views.abstracts.EditorShowStateCalls());
    }
}
