package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import sj.g_2;
import sj.h_2;

/**
 * Binds background-removal, tool-stack, video, history and mute events to MenuToolPanel. A target
 * of any other type throws ClassCastException.
 */
public class v1_2 implements g_2 {

    /**
     * Synchrony calls stay empty, as do the worker calls in d.
     */
    private static final TreeMap b = new TreeMap();
    private static final TreeMap c = new TreeMap();
    private static final TreeMap d;
    private static g_2.a_2 e;
    /**
     * Handed to b by x and by v1_2$c. It passes the UiStateMenu from d to J.
     */
    static final h_2.a_2 a = (eventBundle, target) -> n(eventBundle, target);

    static {
        c.put("BackgroundRemovalState.IS_SUPPORTED", (g_2.a_2) (eventBundle, target, sync) -> r(eventBundle, target, sync));
        c.put("BackgroundRemovalState.IS_UNSUPPORTED", (g_2.a_2) (eventBundle, target, sync) -> s(eventBundle, target, sync));
        // REMOVE_BACKGROUND, both video events, the three history events and MUTE_STATE all end in
        // c0. Change them together.
        c.put("BackgroundRemovalSettings.REMOVE_BACKGROUND", (g_2.a_2) (eventBundle, target, sync) -> o(eventBundle, target, sync));
        // Only x looks at sync.
        c.put("UiStateMenu.TOOL_STACK_CHANGED", (g_2.a_2) (eventBundle, target, sync) -> x(eventBundle, target, sync));
        c.put("VideoState.VIDEO_START", (g_2.a_2) (eventBundle, target, sync) -> y(eventBundle, target, sync));
        c.put("VideoState.VIDEO_STOP", (g_2.a_2) (eventBundle, target, sync) -> p(eventBundle, target, sync));
        c.put("HistoryState.UNDO", (g_2.a_2) (eventBundle, target, sync) -> v(eventBundle, target, sync));
        c.put("HistoryState.REDO", (g_2.a_2) (eventBundle, target, sync) -> u(eventBundle, target, sync));
        c.put("HistoryState.HISTORY_CREATED", (g_2.a_2) (eventBundle, target, sync) -> t(eventBundle, target, sync));
        c.put("TrimSettings.MUTE_STATE", (g_2.a_2) (eventBundle, target, sync) -> w(eventBundle, target, sync));
        d = new TreeMap();
        e = (eventBundle, target, sync) -> q(eventBundle, target, sync);
    }

    private static void n(h_2 eventBundle, Object target) {
        ((MenuToolPanel) target).J((UiStateMenu) eventBundle.d(UiStateMenu.class));
    }

    private static void r(h_2 eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).Z();
    }

    private static void s(h_2 eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).a0();
    }

    private static void o(h_2 eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).c0();
    }

    /**
     * With sync true the update through b is skipped entirely.
     */
    private static void x(h_2 eventBundle, Object target, boolean sync) {
        MenuToolPanel panel = (MenuToolPanel) target;
        if (sync) {
            return;
        }
        // deferred menu update through the event bundle
        eventBundle.b(30, panel, a);
    }

    private static void y(h_2 eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).c0();
    }

    private static void p(h_2 eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).c0();
    }

    private static void v(h_2 eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).c0();
    }

    private static void u(h_2 eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).c0();
    }

    private static void t(h_2 eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).c0();
    }

    private static void w(h_2 eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).c0();
    }

    // Init call: forwards each matching event to the main thread.
    private static void q(h_2 eventBundle, Object target, boolean sync) {
        MenuToolPanel panel = (MenuToolPanel) target;
        // The support checks are separate. If both match, Z is posted before a0.
        if (eventBundle.a("BackgroundRemovalState.IS_SUPPORTED")) {
            ThreadUtils.runOnMainThread(new v1_2$a(panel));
        }
        if (eventBundle.a("BackgroundRemovalState.IS_UNSUPPORTED")) {
            ThreadUtils.runOnMainThread(new v1_2$b(panel));
        }
        if (eventBundle.a("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new v1_2$c(eventBundle, panel));
        }
        // Seven events form one group, so one v1_2$d is posted and c0 runs once however many
        // match.
        if (eventBundle.a("HistoryState.UNDO") || eventBundle.a("HistoryState.REDO") || eventBundle.a("HistoryState.HISTORY_CREATED") || eventBundle.a("TrimSettings.MUTE_STATE") || eventBundle.a("VideoState.VIDEO_START") || eventBundle.a("VideoState.VIDEO_STOP") || eventBundle.a("BackgroundRemovalSettings.REMOVE_BACKGROUND")) {
            ThreadUtils.runOnMainThread(new v1_2$d(panel));
        }
    }

    @Override
    public g_2.a_2 getInitCall() {
        return e;
    }

    @Override
    public Map getSynchronyCalls() {
        return b;
    }

    @Override
    public Map getMainThreadCalls() {
        return c;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return d;
    }
}
