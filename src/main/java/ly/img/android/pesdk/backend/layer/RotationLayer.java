/*
 * Drives a CropLayer from transform events, choosing for each event whether to act on the calling
 * thread or the main thread. TRANSFORMATION passes the bundle's EditorShowState to
 * updateWorldTransform synchronously. ASPECT calls refreshCropState and ROTATION calls
 * refreshView, both listed for the main thread. The init call handles a whole bundle the same way,
 * applying the transformation directly and posting an AspectUpdateTask and a RotationUpdateTask
 * for the other two. Tables and init call are static and shared by every instance.
 */
package ly.img.android.pesdk.backend.layer;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

public class RotationLayer implements CallbackRegistry {
    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap workerThreadCalls;
    private static final TreeMap mainThreadCalls;
    private static CallbackRegistry.CallbackInvoker initCall;

    static {

        synchronyCalls.put("EditorShowState.TRANSFORMATION", (CallbackRegistry.CallbackInvoker) RotationLayer::applyWorldTransformation);

        mainThreadCalls = new TreeMap();
        // Both crop refreshes are main-thread entries; the init call keeps this by posting task
        // objects instead of calling the layer.
        mainThreadCalls.put("TransformSettings.ASPECT", (CallbackRegistry.CallbackInvoker) RotationLayer::onAspectChanged);
        mainThreadCalls.put("TransformSettings.ROTATION", (CallbackRegistry.CallbackInvoker) RotationLayer::onRotationChanged);

        workerThreadCalls = new TreeMap();
        initCall = (eventBundle, target, partIsSkipped) -> dispatchRotationUpdates(eventBundle, target, partIsSkipped);
    }

    private static void applyWorldTransformation(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        CropLayer cropLayer = (CropLayer) target;
        EditorShowState editorShowState = (EditorShowState) eventBundle.getState(EditorShowState.class);

        cropLayer.updateWorldTransform(editorShowState);
    }

    private static void onAspectChanged(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        ((CropLayer) target).refreshCropState();
    }

    private static void onRotationChanged(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        ((CropLayer) target).refreshView();
    }

    // Init call: runs the handler of every event the bundle contains
    private static void dispatchRotationUpdates(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        CropLayer cropLayer = (CropLayer) target;

        // The transformation is applied before the two refreshes are posted, so when they run on
        // the main thread the layer already has the new EditorShowState.
        if (eventBundle.hasEvent("EditorShowState.TRANSFORMATION"))
            cropLayer.updateWorldTransform((EditorShowState) eventBundle.getState(EditorShowState.class));

        if (eventBundle.hasEvent("TransformSettings.ASPECT"))
            ThreadUtils.runOnMainThread(new AspectUpdateTask(cropLayer));

        // Posted after the aspect task, so refreshCropState is handed to the main thread before
        // refreshView.
        if (eventBundle.hasEvent("TransformSettings.ROTATION"))
            ThreadUtils.runOnMainThread(new RotationUpdateTask(cropLayer));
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
