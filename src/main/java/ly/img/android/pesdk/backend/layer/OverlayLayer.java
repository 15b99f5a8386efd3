/*
 * Maps overlay and export events to one of two refreshes on an OverlayGlLayer target. INTENSITY
 * and BLEND_MODE call redraw, while BACKDROP, STATE_REVERTED and EXPORT_DONE call
 * invalidateOverlay. Every handler runs on the calling thread, so the main and worker tables stay
 * empty. All tables and the init call are static and shared by every instance. Each handler casts
 * the target, so any other target type fails with ClassCastException.
 */
package ly.img.android.pesdk.backend.layer;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import events.EventBundle;

public class OverlayLayer implements CallbackRegistry {
    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap workerThreadCalls;
    private static final TreeMap mainThreadCalls;
    private static CallbackRegistry.CallbackInvoker initCall;

    static {
        // Export completion is treated like a backdrop change: the overlay is invalidated, not
        // just redrawn.
        synchronyCalls.put("EditorSaveState.EXPORT_DONE", (CallbackRegistry.CallbackInvoker) OverlayLayer::onExportDone);
        synchronyCalls.put("OverlaySettings.BACKDROP", (CallbackRegistry.CallbackInvoker) OverlayLayer::onBackdropChanged);
        synchronyCalls.put("OverlaySettings.BLEND_MODE", (CallbackRegistry.CallbackInvoker) OverlayLayer::onBlendModeChanged);
        synchronyCalls.put("OverlaySettings.INTENSITY", (CallbackRegistry.CallbackInvoker) OverlayLayer::onIntensityChanged);
        synchronyCalls.put("OverlaySettings.STATE_REVERTED", (CallbackRegistry.CallbackInvoker) OverlayLayer::onStateReverted);

        mainThreadCalls = new TreeMap();

        workerThreadCalls = new TreeMap();
        initCall = (eventBundle, target, partIsSkipped) -> dispatchOverlayUpdates(eventBundle, target, partIsSkipped);
    }

    private static void onExportDone(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        ((OverlayGlLayer) target).invalidateOverlay();
    }

    private static void onBackdropChanged(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        ((OverlayGlLayer) target).invalidateOverlay();
    }

    private static void onBlendModeChanged(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        ((OverlayGlLayer) target).redraw();
    }

    private static void onIntensityChanged(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        ((OverlayGlLayer) target).redraw();
    }

    private static void onStateReverted(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        ((OverlayGlLayer) target).invalidateOverlay();
    }

    // Init call: runs the handler of every event the bundle contains
    private static void dispatchOverlayUpdates(EventBundle eventBundle, Object target, boolean partIsSkipped) {
        OverlayGlLayer overlayGlLayer = (OverlayGlLayer) target;

        // Each refresh runs at most once per bundle, redraw before invalidateOverlay. Example: a
        // bundle with INTENSITY, BLEND_MODE and BACKDROP gives one redraw and one
        // invalidateOverlay, where the per-event handlers would call redraw twice.
        if (eventBundle.hasEvent("OverlaySettings.INTENSITY") || eventBundle.hasEvent("OverlaySettings.BLEND_MODE"))
            overlayGlLayer.redraw();

        // Any one of these three events is enough, and a bundle holding all three still
        // invalidates only once.
        if (eventBundle.hasEvent("OverlaySettings.STATE_REVERTED") || eventBundle.hasEvent("OverlaySettings.BACKDROP") || eventBundle.hasEvent("EditorSaveState.EXPORT_DONE"))
            overlayGlLayer.invalidateOverlay();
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
