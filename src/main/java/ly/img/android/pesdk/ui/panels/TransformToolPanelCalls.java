/*
 * Keeps static handler maps keyed by event name, of which only the main-thread map b has entries;
 * the synchrony map a and the worker map c stay empty. The init call checks the flip and aspect
 * events separately and posts one task for each match, making the same panel calls as the mapped
 * handlers. The init call ignores sync.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Binds two TransformSettings events to TransformToolPanel on the main thread: HORIZONTAL_FLIP to
 * updateSliderFromSettings and ASPECT to updateSelectedItem.
 */
public class TransformToolPanelCalls implements CallbackRegistry {

    private static final TreeMap a = new TreeMap();
    private static final TreeMap b = new TreeMap();
    private static final TreeMap c;
    /**
     * The field d holds the init call, while the method d handles ASPECT. Java keeps field names
     * and method names apart, so both resolve.
     */
    private static CallbackRegistry.CallbackInvoker d;

    static {
        b.put("TransformSettings.HORIZONTAL_FLIP", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> e(eventBundle, target, sync));
        b.put("TransformSettings.ASPECT", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> d(eventBundle, target, sync));
        c = new TreeMap();
        // The init call is set once here and returned by getInitCall.
        d = (eventBundle, target, sync) -> f(eventBundle, target, sync);
    }

    private static void e(EventBundle eventBundle, Object target, boolean sync) {
        ((TransformToolPanel) target).updateSliderFromSettings();
    }

    private static void d(EventBundle eventBundle, Object target, boolean sync) {
        ((TransformToolPanel) target).updateSelectedItem();
    }

    // Init call: forwards each matching event to the main thread.
    private static void f(EventBundle eventBundle, Object target, boolean sync) {
        TransformToolPanel panel = (TransformToolPanel) target;
        if (eventBundle.hasEvent("TransformSettings.HORIZONTAL_FLIP")) {
            ThreadUtils.runOnMainThread(new TransformFlipTask(panel));
        }
        // A bundle holding both events posts TransformFlipTask first, then TransformAspectTask.
        if (eventBundle.hasEvent("TransformSettings.ASPECT")) {
            ThreadUtils.runOnMainThread(new TransformAspectTask(panel));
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
