package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Binds TransformSettings.ASPECT to FrameToolPanel.onAspectChanged on the main thread. The target
 * must be a FrameToolPanel or the cast throws.
 */
public class FrameToolPanelCalls implements CallbackRegistry {

    /**
     * Synchrony and worker maps stay empty; only ASPECT is bound, in b.
     */
    private static final TreeMap a = new TreeMap();
    private static final TreeMap b = new TreeMap();
    private static final TreeMap c;
    private static CallbackRegistry.CallbackInvoker d;

    static {
        b.put("TransformSettings.ASPECT", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> c(eventBundle, target, sync));
        c = new TreeMap();
        d = (eventBundle, target, sync) -> d(eventBundle, target, sync);
    }

    private static void c(EventBundle eventBundle, Object target, boolean sync) {
        ((FrameToolPanel) target).onAspectChanged((TransformSettings) eventBundle.getState(TransformSettings.class));
    }

    // Init call: forwards the aspect event to the main thread.
    private static void d(EventBundle eventBundle, Object target, boolean sync) {
        FrameToolPanel panel = (FrameToolPanel) target;
        // Makes the same call as c, but posted through FrameAspectTask.
        if (eventBundle.hasEvent("TransformSettings.ASPECT")) {
            ThreadUtils.runOnMainThread(new FrameAspectTask(panel, eventBundle));
        }
    }

    @Override
    public CallbackRegistry.CallbackInvoker getInitCall() {
        return d;
    }

    @Override
    public Map getSynchronyCalls() {
        return a;
    }

    @Override
    public Map getMainThreadCalls() {
        return b;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return c;
    }
}
