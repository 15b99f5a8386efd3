package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import sj.g_2;
import sj.h_2;

/**
 * Binds history, video, mute, tool-stack and overlay-selection events to
 * AudioOverlayOptionsToolPanel. A target of any other type throws ClassCastException.
 */
public class v_2 implements g_2 {

    private static final TreeMap a = new TreeMap();
    private static final TreeMap b = new TreeMap();
    /**
     * AUDIO_OVERLAY_SELECTED is bound here as well as in b, so it reaches z on this path and A
     * through b.
     */
    private static final TreeMap c;
    private static g_2.a_2 d;

    static {
        // Six entries call onMenuChanged with the HistoryState from d, whatever the event.
        b.put("HistoryState.UNDO", (g_2.a_2) (eventBundle, target, sync) -> n(eventBundle, target, sync));
        b.put("HistoryState.REDO", (g_2.a_2) (eventBundle, target, sync) -> m(eventBundle, target, sync));
        b.put("HistoryState.HISTORY_CREATED", (g_2.a_2) (eventBundle, target, sync) -> l(eventBundle, target, sync));
        b.put("UiStateMenu.TOOL_STACK_CHANGED", (g_2.a_2) (eventBundle, target, sync) -> p(eventBundle, target, sync));
        b.put("VideoState.VIDEO_START", (g_2.a_2) (eventBundle, target, sync) -> q(eventBundle, target, sync));
        b.put("VideoState.VIDEO_STOP", (g_2.a_2) (eventBundle, target, sync) -> r(eventBundle, target, sync));
        b.put("TrimSettings.MUTE_STATE", (g_2.a_2) (eventBundle, target, sync) -> o(eventBundle, target, sync));
        b.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (g_2.a_2) (eventBundle, target, sync) -> k(eventBundle, target, sync));
        c = new TreeMap();
        c.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (g_2.a_2) (eventBundle, target, sync) -> s(eventBundle, target, sync));
        d = (eventBundle, target, sync) -> t(eventBundle, target, sync);
    }

    private static void n(h_2 eventBundle, Object target, boolean sync) {
        ((AudioOverlayOptionsToolPanel) target).onMenuChanged((HistoryState) eventBundle.d(HistoryState.class));
    }

    private static void m(h_2 eventBundle, Object target, boolean sync) {
        ((AudioOverlayOptionsToolPanel) target).onMenuChanged((HistoryState) eventBundle.d(HistoryState.class));
    }

    private static void l(h_2 eventBundle, Object target, boolean sync) {
        ((AudioOverlayOptionsToolPanel) target).onMenuChanged((HistoryState) eventBundle.d(HistoryState.class));
    }

    /**
     * Unlike the tool-stack handlers in s0_2 and v1_2, A is called directly, not through b. With
     * sync true it is skipped.
     */
    private static void p(h_2 eventBundle, Object target, boolean sync) {
        AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) target;
        if (sync) {
            return;
        }
        panel.A((UiStateMenu) eventBundle.d(UiStateMenu.class));
    }

    private static void q(h_2 eventBundle, Object target, boolean sync) {
        ((AudioOverlayOptionsToolPanel) target).onMenuChanged((HistoryState) eventBundle.d(HistoryState.class));
    }

    private static void r(h_2 eventBundle, Object target, boolean sync) {
        ((AudioOverlayOptionsToolPanel) target).onMenuChanged((HistoryState) eventBundle.d(HistoryState.class));
    }

    private static void o(h_2 eventBundle, Object target, boolean sync) {
        ((AudioOverlayOptionsToolPanel) target).onMenuChanged((HistoryState) eventBundle.d(HistoryState.class));
    }

    /**
     * Same body as p, so overlay selection also calls A with UiStateMenu on the main thread.
     */
    private static void k(h_2 eventBundle, Object target, boolean sync) {
        AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) target;
        if (sync) {
            return;
        }
        panel.A((UiStateMenu) eventBundle.d(UiStateMenu.class));
    }

    private static void s(h_2 eventBundle, Object target, boolean sync) {
        ((AudioOverlayOptionsToolPanel) target).z();
    }

    // Init call: forwards the matching events to the main thread.
    private static void t(h_2 eventBundle, Object target, boolean sync) {
        AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) target;
        // Only the six onMenuChanged events are covered, leaving tool-stack and overlay selection
        // out. One runnable is posted however many match.
        if (eventBundle.a("HistoryState.UNDO") || eventBundle.a("HistoryState.REDO") || eventBundle.a("HistoryState.HISTORY_CREATED") || eventBundle.a("TrimSettings.MUTE_STATE") || eventBundle.a("VideoState.VIDEO_START") || eventBundle.a("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new v_2$a(panel, eventBundle));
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
