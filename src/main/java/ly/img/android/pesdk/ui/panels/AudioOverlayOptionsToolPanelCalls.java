/*
 * Routes editor events to an AudioOverlayOptionsToolPanel target through static maps keyed by
 * event name, which the CallbackRegistry getters hand out. Map b holds the main-thread handlers,
 * map c holds the single worker-thread handler, and map a is left empty. Each handler casts the
 * target to AudioOverlayOptionsToolPanel, so any other target type throws ClassCastException. The
 * init call d checks a bundle for the history, mute and video events. If any is present, it posts
 * one AudioOverlayHistoryTask to the main thread, which makes the same onMenuChanged call as the
 * mapped handlers.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

public class AudioOverlayOptionsToolPanelCalls implements CallbackRegistry {

    /**
     * Nothing in this class ever fills this map, so getSynchronyCalls returns an empty map.
     */
    private static final TreeMap a = new TreeMap();
    /**
     * Holds the main-thread handlers keyed by event name; as a TreeMap it keeps its keys in sorted
     * string order, not in the order they are put below.
     */
    private static final TreeMap b = new TreeMap();
    /**
     * Holds the worker-thread handlers; AUDIO_OVERLAY_SELECTED, bound to s, is its only key.
     */
    private static final TreeMap c;
    /**
     * Holds the init call returned by getInitCall; it is set once in the static block to a lambda
     * around t.
     */
    private static CallbackRegistry.CallbackInvoker d;

    static {
        // Six entries call onMenuChanged with the HistoryState from getState, whatever the event.
        b.put("HistoryState.UNDO", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> n(eventBundle, target, sync));
        b.put("HistoryState.REDO", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> m(eventBundle, target, sync));
        b.put("HistoryState.HISTORY_CREATED", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> l(eventBundle, target, sync));
        b.put("UiStateMenu.TOOL_STACK_CHANGED", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> p(eventBundle, target, sync));
        b.put("VideoState.VIDEO_START", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> q(eventBundle, target, sync));
        b.put("VideoState.VIDEO_STOP", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> r(eventBundle, target, sync));
        b.put("TrimSettings.MUTE_STATE", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> o(eventBundle, target, sync));
        // AUDIO_OVERLAY_SELECTED is a key in both b and c. From the main-thread map it goes to k,
        // which animates for the menu, and from the worker map it goes to s, which updates track
        // info.
        b.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> k(eventBundle, target, sync));
        c = new TreeMap();
        c.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> s(eventBundle, target, sync));
        d = (eventBundle, target, sync) -> t(eventBundle, target, sync);
    }

    private static void n(EventBundle eventBundle, Object target, boolean sync) {
        ((AudioOverlayOptionsToolPanel) target).onMenuChanged((HistoryState) eventBundle.getState(HistoryState.class));
    }

    private static void m(EventBundle eventBundle, Object target, boolean sync) {
        ((AudioOverlayOptionsToolPanel) target).onMenuChanged((HistoryState) eventBundle.getState(HistoryState.class));
    }

    private static void l(EventBundle eventBundle, Object target, boolean sync) {
        ((AudioOverlayOptionsToolPanel) target).onMenuChanged((HistoryState) eventBundle.getState(HistoryState.class));
    }

    /**
     * Unlike the tool-stack handlers in FrameOptionToolPanelCalls and MenuToolPanelCalls, A is called directly, not through scheduleCall. With
     * sync true it is skipped.
     */
    private static void p(EventBundle eventBundle, Object target, boolean sync) {
        AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) target;
        if (sync) {
            return;
        }
        panel.animateForMenu((UiStateMenu) eventBundle.getState(UiStateMenu.class));
    }

    private static void q(EventBundle eventBundle, Object target, boolean sync) {
        ((AudioOverlayOptionsToolPanel) target).onMenuChanged((HistoryState) eventBundle.getState(HistoryState.class));
    }

    private static void r(EventBundle eventBundle, Object target, boolean sync) {
        ((AudioOverlayOptionsToolPanel) target).onMenuChanged((HistoryState) eventBundle.getState(HistoryState.class));
    }

    private static void o(EventBundle eventBundle, Object target, boolean sync) {
        ((AudioOverlayOptionsToolPanel) target).onMenuChanged((HistoryState) eventBundle.getState(HistoryState.class));
    }

    /**
     * Has the same body as p: with sync true it returns before reading any state, otherwise it
     * passes the UiStateMenu from getState to animateForMenu.
     */
    private static void k(EventBundle eventBundle, Object target, boolean sync) {
        AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) target;
        if (sync) {
            return;
        }
        panel.animateForMenu((UiStateMenu) eventBundle.getState(UiStateMenu.class));
    }

    /**
     * Ignores both the bundle and sync; nothing from the event is passed to updateTrackInfo.
     */
    private static void s(EventBundle eventBundle, Object target, boolean sync) {
        ((AudioOverlayOptionsToolPanel) target).updateTrackInfo();
    }

    // Init call: forwards the matching events to the main thread.
    private static void t(EventBundle eventBundle, Object target, boolean sync) {
        AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) target;
        // Only these six events lead to a post, so the init call never animates for
        // TOOL_STACK_CHANGED and never updates track info. The checks are joined in one condition,
        // so a bundle holding both UNDO and VIDEO_STOP still posts a single task. The sync flag is
        // not read here.
        if (eventBundle.hasEvent("HistoryState.UNDO") || eventBundle.hasEvent("HistoryState.REDO") || eventBundle.hasEvent("HistoryState.HISTORY_CREATED") || eventBundle.hasEvent("TrimSettings.MUTE_STATE") || eventBundle.hasEvent("VideoState.VIDEO_START") || eventBundle.hasEvent("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new AudioOverlayHistoryTask(panel, eventBundle));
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
        // Returns the static map itself, which every instance of this class shares.
        return b;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return c;
    }
}
