package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

import sj.g_2;
import sj.h_2;

/**
 * Binds two TransformSettings events to TransformToolPanel on the main thread: HORIZONTAL_FLIP to
 * x and ASPECT to v.
 */
public class v3_2 implements g_2 {

    private static final TreeMap a = new TreeMap();
    /**
     * String keys sort, so ASPECT comes before HORIZONTAL_FLIP when this map is iterated.
     */
    private static final TreeMap b = new TreeMap();
    private static final TreeMap c;
    private static g_2.a_2 d;

    static {
        b.put("TransformSettings.HORIZONTAL_FLIP", (g_2.a_2) (eventBundle, target, sync) -> e(eventBundle, target, sync));
        b.put("TransformSettings.ASPECT", (g_2.a_2) (eventBundle, target, sync) -> d(eventBundle, target, sync));
        c = new TreeMap();
        d = (eventBundle, target, sync) -> f(eventBundle, target, sync);
    }

    private static void e(h_2 eventBundle, Object target, boolean sync) {
        ((TransformToolPanel) target).x();
    }

    private static void d(h_2 eventBundle, Object target, boolean sync) {
        ((TransformToolPanel) target).v();
    }

    // Init call: forwards each matching event to the main thread.
    private static void f(h_2 eventBundle, Object target, boolean sync) {
        TransformToolPanel panel = (TransformToolPanel) target;
        // The events are checked separately. With both present, the flip runnable is posted before
        // the aspect one.
        if (eventBundle.a("TransformSettings.HORIZONTAL_FLIP")) {
            ThreadUtils.runOnMainThread(new v3_2$a(panel));
        }
        if (eventBundle.a("TransformSettings.ASPECT")) {
            ThreadUtils.runOnMainThread(new v3_2$b(panel));
        }
    }

    @Override
    public g_2.a_2 getInitCall() {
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
