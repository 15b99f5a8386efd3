/*
 * Same dispatch tables as FlipTransformLayer, but for a TextLayerRenderer target. HORIZONTAL_FLIP
 * is handled on the calling thread by passing the bundle's TransformSettings to onChange.
 * TRANSFORMATION is listed for the main thread and passes its EditorShowState to
 * onWorldTransformationChanged. The static tables and init call are shared by every instance; the
 * init call queues the transformation as a WorldTransformSettingsTask while applying the flip
 * directly. Each handler casts the target, so any other target type fails with ClassCastException.
 */
package ly.img.android.pesdk.backend.layer;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Instances hold no state, and every getter returns a static table, so all instances share one set
 * of handlers.
 */
public class FlipTransformSettingsLayer implements CallbackRegistry {
    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap workerThreadCalls;
    private static final TreeMap mainThreadCalls;
    private static CallbackRegistry.CallbackInvoker initCall;

    static {

        // Handled synchronously on the firing thread; the init call below does the same for this
        // event.
        synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP", (CallbackRegistry.CallbackInvoker) FlipTransformSettingsLayer::applyHorizontalFlip);

        mainThreadCalls = new TreeMap();
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", (CallbackRegistry.CallbackInvoker) FlipTransformSettingsLayer::applyWorldTransformation);

        workerThreadCalls = new TreeMap();
        initCall = (eventBundle, target, partIsSkipped) -> dispatchTransformUpdates(eventBundle, target, partIsSkipped);
    }

    private static void applyHorizontalFlip(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        TextLayerRenderer textLayerRenderer = (TextLayerRenderer) target;
        TransformSettings transformSettings = (TransformSettings) eventBundle.getState(TransformSettings.class);

        textLayerRenderer.onChange(transformSettings);
    }

    private static void applyWorldTransformation(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        TextLayerRenderer textLayerRenderer = (TextLayerRenderer) target;
        EditorShowState editorShowState = (EditorShowState) eventBundle.getState(EditorShowState.class);

        textLayerRenderer.onWorldTransformationChanged(editorShowState);
    }

    // Init call: runs the handler of every event the bundle contains
    private static void dispatchTransformUpdates(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        TextLayerRenderer textLayerRenderer = (TextLayerRenderer) target;

        // Queued rather than called so that onWorldTransformationChanged runs on the main thread;
        // the state is read from the bundle only when the task runs.
        if (eventBundle.hasEvent("EditorShowState.TRANSFORMATION"))
            ThreadUtils.runOnMainThread(new WorldTransformSettingsTask(textLayerRenderer, eventBundle));

        if (eventBundle.hasEvent("TransformSettings.HORIZONTAL_FLIP"))
            textLayerRenderer.onChange((TransformSettings) eventBundle.getState(TransformSettings.class));
    }

    @Override
    public Map getSynchronyCalls() {
        return this.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return this.workerThreadCalls;
    }

    @Override
    public Map getMainThreadCalls() {
        return this.mainThreadCalls;
    }

    @Override
    public CallbackRegistry.CallbackInvoker getInitCall() {
        return this.initCall;
    }
}
