/*
 * Tells an event dispatcher which handler to run for each event name and on which thread, through
 * three static name-to-invoker tables and one init call, all shared by every instance.
 * HORIZONTAL_FLIP is handled on the calling thread and passes the bundle's TransformSettings to
 * onTransformSettingsChanged. TRANSFORMATION is listed for the main thread and passes its
 * EditorShowState to onWorldTransformationChanged. The init call covers a whole bundle: it queues
 * the transformation as a WorldTransformTask and applies the flip at once.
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
 * Routes transform events to a ObviLixStickerRenderer target. Every handler casts the target,
 * so any other target type fails with ClassCastException.
 */
public class FlipTransformLayer implements CallbackRegistry {
    /**
     * Keyed by event name. The getters hand out this static map itself, so a change made through
     * any instance affects all of them.
     */
    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap workerThreadCalls;
    private static final TreeMap mainThreadCalls;
    private static CallbackRegistry.CallbackInvoker initCall;

    static {

        // Runs on the thread that fires the event, with no thread switch.
        synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP", (CallbackRegistry.CallbackInvoker) FlipTransformLayer::applyHorizontalFlip);

        mainThreadCalls = new TreeMap();
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", (CallbackRegistry.CallbackInvoker) FlipTransformLayer::applyWorldTransformation);

        // Left empty, because no event of this layer is handled on a worker thread.
        workerThreadCalls = new TreeMap();
        initCall = (eventBundle, target, partIsSkipped) -> dispatchTransformUpdates(eventBundle, target, partIsSkipped);
    }

    private static void applyHorizontalFlip(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        ObviLixStickerRenderer obviLixStickerRenderer = (ObviLixStickerRenderer) target;
        TransformSettings transformSettings = (TransformSettings) eventBundle.getState(TransformSettings.class);

        obviLixStickerRenderer.onTransformSettingsChanged(transformSettings);
    }

    private static void applyWorldTransformation(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        ObviLixStickerRenderer obviLixStickerRenderer = (ObviLixStickerRenderer) target;
        EditorShowState editorShowState = (EditorShowState) eventBundle.getState(EditorShowState.class);

        obviLixStickerRenderer.onWorldTransformationChanged(editorShowState);
    }

    // Init call: runs the handler of every event the bundle contains
    private static void dispatchTransformUpdates(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        ObviLixStickerRenderer obviLixStickerRenderer = (ObviLixStickerRenderer) target;

        // The transformation is posted instead of called so it reaches the renderer on the main
        // thread, as its table entry requires; the flip below is applied directly on the calling
        // thread.
        if (eventBundle.hasEvent("EditorShowState.TRANSFORMATION"))
            ThreadUtils.runOnMainThread(new WorldTransformTask(obviLixStickerRenderer, eventBundle));

        if (eventBundle.hasEvent("TransformSettings.HORIZONTAL_FLIP"))
            obviLixStickerRenderer.onTransformSettingsChanged((TransformSettings) eventBundle.getState(TransformSettings.class));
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
