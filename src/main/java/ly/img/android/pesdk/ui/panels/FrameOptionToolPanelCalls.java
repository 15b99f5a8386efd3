/*
 * Routes editor events to a FrameOptionToolPanel target through static maps keyed by event name.
 * The main-thread map c covers three history events, two layer events, FRAME_CONFIG and
 * TOOL_STACK_CHANGED, while the synchrony map b and the worker map d stay empty. The init call e
 * checks a bundle group by group and posts at most one task per group to the main thread, across
 * four groups. TOOL_STACK_CHANGED always ends in scheduleCall with handler a, which passes
 * UiStateMenu to updateVisibility.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

public class FrameOptionToolPanelCalls implements CallbackRegistry {

    /**
     * Nothing in this class ever fills this map, so getSynchronyCalls returns an empty map.
     */
    private static final TreeMap b = new TreeMap();
    private static final TreeMap c = new TreeMap();
    /**
     * Created empty in the static block and never filled, so getWorkerThreadCalls returns an empty
     * map.
     */
    private static final TreeMap d;
    /**
     * Holds the init call; it is set once in the static block and returned by getInitCall.
     */
    private static CallbackRegistry.CallbackInvoker e;
    /**
     * Handed to scheduleCall by r and by FrameOptionToolStackTask. It passes the UiStateMenu from getState to updateVisibility.
     */
    static final EventBundle.Handler a = (eventBundle, target) -> k(eventBundle, target);

    static {
        c.put("HistoryState.UNDO", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> o(eventBundle, target, sync));
        c.put("HistoryState.REDO", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> n(eventBundle, target, sync));
        c.put("HistoryState.HISTORY_CREATED", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> m(eventBundle, target, sync));
        // LAYER_LIST and SELECTED_LAYER map to p and q, which share one body and call
        // updateLayerItems without using the bundle.
        c.put("LayerListSettings.LAYER_LIST", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> p(eventBundle, target, sync));
        c.put("LayerListSettings.SELECTED_LAYER", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> q(eventBundle, target, sync));
        // FRAME_CONFIG maps to l, which calls refresh without reading anything from the bundle.
        c.put("FrameSettings.FRAME_CONFIG", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> l(eventBundle, target, sync));
        c.put("UiStateMenu.TOOL_STACK_CHANGED", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> r(eventBundle, target, sync));
        d = new TreeMap();
        e = (eventBundle, target, sync) -> s(eventBundle, target, sync);
    }

    private static void k(EventBundle eventBundle, Object target) {
        ((FrameOptionToolPanel) target).updateVisibility((UiStateMenu) eventBundle.getState(UiStateMenu.class));
    }

    /**
     * UNDO and REDO share this body, calling updateItemStates and then updateSeekSlider.
     * HISTORY_CREATED (m) calls only updateItemStates.
     */
    private static void o(EventBundle eventBundle, Object target, boolean sync) {
        FrameOptionToolPanel panel = (FrameOptionToolPanel) target;
        panel.updateItemStates((HistoryState) eventBundle.getState(HistoryState.class));
        panel.updateSeekSlider();
    }

    private static void n(EventBundle eventBundle, Object target, boolean sync) {
        FrameOptionToolPanel panel = (FrameOptionToolPanel) target;
        panel.updateItemStates((HistoryState) eventBundle.getState(HistoryState.class));
        panel.updateSeekSlider();
    }

    private static void m(EventBundle eventBundle, Object target, boolean sync) {
        ((FrameOptionToolPanel) target).updateItemStates((HistoryState) eventBundle.getState(HistoryState.class));
    }

    private static void p(EventBundle eventBundle, Object target, boolean sync) {
        ((FrameOptionToolPanel) target).updateLayerItems();
    }

    private static void q(EventBundle eventBundle, Object target, boolean sync) {
        ((FrameOptionToolPanel) target).updateLayerItems();
    }

    private static void l(EventBundle eventBundle, Object target, boolean sync) {
        ((FrameOptionToolPanel) target).refresh();
    }

    /**
     * With sync true nothing is passed to scheduleCall; only a call with sync false reaches it.
     */
    private static void r(EventBundle eventBundle, Object target, boolean sync) {
        FrameOptionToolPanel panel = (FrameOptionToolPanel) target;
        if (sync) {
            return;
        }
        // deferred menu update through the event bundle
        eventBundle.scheduleCall(30, panel, a);
    }

    // Init call: forwards each matching event to the main thread.
    private static void s(EventBundle eventBundle, Object target, boolean sync) {
        // Unlike r, this method does not check sync. A TOOL_STACK_CHANGED event in the init bundle
        // posts FrameOptionToolStackTask whatever sync is.
        FrameOptionToolPanel panel = (FrameOptionToolPanel) target;
        // The three history events form one group, so one FrameOptionHistoryTask is posted however many match. It
        // calls updateItemStates but not updateSeekSlider.
        if (eventBundle.hasEvent("HistoryState.UNDO") || eventBundle.hasEvent("HistoryState.REDO") || eventBundle.hasEvent("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new FrameOptionHistoryTask(panel, eventBundle));
        }
        // Both layer events share a single posted updateLayerItems call.
        if (eventBundle.hasEvent("LayerListSettings.LAYER_LIST") || eventBundle.hasEvent("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new FrameOptionLayerListTask(panel));
        }
        // Each group is checked on its own. For example, a bundle holding UNDO, LAYER_LIST and
        // FRAME_CONFIG posts three tasks in this order: history, layer list, config.
        if (eventBundle.hasEvent("FrameSettings.FRAME_CONFIG")) {
            ThreadUtils.runOnMainThread(new FrameOptionConfigTask(panel));
        }
        if (eventBundle.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
            // This task does not call updateVisibility itself. On the main thread it passes the
            // bundle's scheduleCall the same 30, panel and handler a that r uses.
            ThreadUtils.runOnMainThread(new FrameOptionToolStackTask(eventBundle, panel));
        }
    }

    @Override
    public CallbackRegistry.CallbackInvoker getInitCall() {
        return e;
    }

    @Override
    public Map getSynchronyCalls() {
        return b;
    }

    @Override
    public Map getMainThreadCalls() {
        // Returns the static map itself, which every instance of this class shares.
        return c;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return d;
    }
}
