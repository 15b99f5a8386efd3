package ly.img.android.pesdk.backend.layer;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Maps frame, crop and export events on a FrameLayer target to renderIfSetup or reloadFrame. All
 * handlers run on the calling thread, so both thread tables stay empty.
 */
public class FrameLayerCalls implements CallbackRegistry {
    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap workerThreadCalls;
    private static final TreeMap mainThreadCalls;
    private static CallbackRegistry.CallbackInvoker initCall;

    static {
        synchronyCalls.put("EditorSaveState.EXPORT_DONE", (CallbackRegistry.CallbackInvoker) FrameLayerCalls::onExportDone);
        synchronyCalls.put("FrameSettings.FRAME_CONFIG", (CallbackRegistry.CallbackInvoker) FrameLayerCalls::onFrameConfigChanged);
        // Opacity triggers renderIfSetup, not reloadFrame. The init call below follows the same
        // mapping.
        synchronyCalls.put("FrameSettings.FRAME_OPACITY", (CallbackRegistry.CallbackInvoker) FrameLayerCalls::onFrameOpacityChanged);
        synchronyCalls.put("FrameSettings.FRAME_SCALE", (CallbackRegistry.CallbackInvoker) FrameLayerCalls::onFrameScaleChanged);
        synchronyCalls.put("TransformSettings.ASPECT", (CallbackRegistry.CallbackInvoker) FrameLayerCalls::onAspectChanged);
        // This is the only event whose handler calls both renderIfSetup and reloadFrame.
        synchronyCalls.put("TransformSettings.CROP_RECT", (CallbackRegistry.CallbackInvoker) FrameLayerCalls::onCropRectChanged);
        synchronyCalls.put("TransformSettings.CROP_RECT_TRANSLATE", (CallbackRegistry.CallbackInvoker) FrameLayerCalls::onCropRectTranslateChanged);

        mainThreadCalls = new TreeMap();

        workerThreadCalls = new TreeMap();
        initCall = (eventBundle, target, partIsSkipped) -> dispatchFrameUpdates(eventBundle, target, partIsSkipped);
    }

    private static void onExportDone(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        ((FrameLayer) target).reloadFrame();
    }

    private static void onFrameConfigChanged(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        ((FrameLayer) target).reloadFrame();
    }

    private static void onFrameOpacityChanged(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        ((FrameLayer) target).renderIfSetup();
    }

    private static void onFrameScaleChanged(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        ((FrameLayer) target).reloadFrame();
    }

    private static void onAspectChanged(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        ((FrameLayer) target).renderIfSetup();
    }

    private static void onCropRectChanged(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        FrameLayer frameLayer = (FrameLayer) target;
        frameLayer.renderIfSetup();
        frameLayer.reloadFrame();
    }

    private static void onCropRectTranslateChanged(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        ((FrameLayer) target).renderIfSetup();
    }

    // Init call: runs the handler of every event the bundle contains
    private static void dispatchFrameUpdates(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        FrameLayer frameLayer = (FrameLayer) target;

        // Each refresh runs at most once per bundle, crop before frame. Example: a bundle with
        // CROP_RECT, FRAME_SCALE and EXPORT_DONE gives one renderIfSetup and one reloadFrame, where
        // the per-event handlers would call reloadFrame three times.
        if (eventBundle.hasEvent("TransformSettings.ASPECT") || eventBundle.hasEvent("TransformSettings.CROP_RECT") || eventBundle.hasEvent("TransformSettings.CROP_RECT_TRANSLATE") || eventBundle.hasEvent("FrameSettings.FRAME_OPACITY"))
            frameLayer.renderIfSetup();

        // CROP_RECT appears in both conditions. Dropping it here would skip reloadFrame on a crop
        // change, unlike onCropRectChanged.
        if (eventBundle.hasEvent("FrameSettings.FRAME_SCALE") || eventBundle.hasEvent("FrameSettings.FRAME_CONFIG") || eventBundle.hasEvent("TransformSettings.CROP_RECT") || eventBundle.hasEvent("EditorSaveState.EXPORT_DONE"))
            frameLayer.reloadFrame();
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
