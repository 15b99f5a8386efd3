/*
 * Routes editor events to a MenuToolPanel target through static maps keyed by event name; only the
 * main-thread map c has entries, while b and d stay empty. The two support events switch the panel
 * with activatePanel or deactivatePanel, and seven state events refresh the item states.
 * TOOL_STACK_CHANGED goes through scheduleCall with handler a, which passes UiStateMenu to
 * updateVisibility. The init call e repeats these bindings by posting tasks to the main thread,
 * and it merges the seven-event group into a single refresh.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

public class MenuToolPanelCalls implements CallbackRegistry {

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
     * Holds the init call returned by getInitCall; it is set once to a lambda around q.
     */
    private static CallbackRegistry.CallbackInvoker e;
    /**
     * Handed to scheduleCall by x and by MenuToolStackTask. It passes the UiStateMenu from getState to updateVisibility.
     */
    static final EventBundle.Handler a = (eventBundle, target) -> n(eventBundle, target);

    static {
        // IS_SUPPORTED and IS_UNSUPPORTED map to activatePanel and deactivatePanel, and neither
        // handler uses the bundle.
        c.put("BackgroundRemovalState.IS_SUPPORTED", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> r(eventBundle, target, sync));
        c.put("BackgroundRemovalState.IS_UNSUPPORTED", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> s(eventBundle, target, sync));
        // REMOVE_BACKGROUND, both video events, the three history events and MUTE_STATE all end in
        // refreshItemStates. Change them together.
        c.put("BackgroundRemovalSettings.REMOVE_BACKGROUND", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> o(eventBundle, target, sync));
        // TOOL_STACK_CHANGED is the only mapped event whose path reads a state from the bundle,
        // namely UiStateMenu through handler a. Every other handler calls the panel without using
        // the bundle.
        c.put("UiStateMenu.TOOL_STACK_CHANGED", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> x(eventBundle, target, sync));
        c.put("VideoState.VIDEO_START", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> y(eventBundle, target, sync));
        c.put("VideoState.VIDEO_STOP", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> p(eventBundle, target, sync));
        c.put("HistoryState.UNDO", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> v(eventBundle, target, sync));
        c.put("HistoryState.REDO", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> u(eventBundle, target, sync));
        c.put("HistoryState.HISTORY_CREATED", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> t(eventBundle, target, sync));
        c.put("TrimSettings.MUTE_STATE", (CallbackRegistry.CallbackInvoker) (eventBundle, target, sync) -> w(eventBundle, target, sync));
        d = new TreeMap();
        e = (eventBundle, target, sync) -> q(eventBundle, target, sync);
    }

    private static void n(EventBundle eventBundle, Object target) {
        ((MenuToolPanel) target).updateVisibility((UiStateMenu) eventBundle.getState(UiStateMenu.class));
    }

    private static void r(EventBundle eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).activatePanel();
    }

    private static void s(EventBundle eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).deactivatePanel();
    }

    private static void o(EventBundle eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).refreshItemStates();
    }

    /**
     * With sync true the update through scheduleCall is skipped entirely.
     */
    private static void x(EventBundle eventBundle, Object target, boolean sync) {
        MenuToolPanel panel = (MenuToolPanel) target;
        if (sync) {
            return;
        }
        // deferred menu update through the event bundle
        eventBundle.scheduleCall(30, panel, a);
    }

    private static void y(EventBundle eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).refreshItemStates();
    }

    private static void p(EventBundle eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).refreshItemStates();
    }

    private static void v(EventBundle eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).refreshItemStates();
    }

    private static void u(EventBundle eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).refreshItemStates();
    }

    private static void t(EventBundle eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).refreshItemStates();
    }

    private static void w(EventBundle eventBundle, Object target, boolean sync) {
        ((MenuToolPanel) target).refreshItemStates();
    }

    // Init call: forwards each matching event to the main thread.
    private static void q(EventBundle eventBundle, Object target, boolean sync) {
        // The init call does not check sync. A TOOL_STACK_CHANGED event here posts
        // MenuToolStackTask even when x would have returned early.
        MenuToolPanel panel = (MenuToolPanel) target;
        // The support checks are separate. If both match, activatePanel is posted before deactivatePanel.
        if (eventBundle.hasEvent("BackgroundRemovalState.IS_SUPPORTED")) {
            ThreadUtils.runOnMainThread(new MenuBackgroundRemovalSupportedTask(panel));
        }
        if (eventBundle.hasEvent("BackgroundRemovalState.IS_UNSUPPORTED")) {
            ThreadUtils.runOnMainThread(new MenuBackgroundRemovalUnsupportedTask(panel));
        }
        if (eventBundle.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
            // The posted task calls scheduleCall on the main thread with the same 30, panel and
            // handler a that x uses.
            ThreadUtils.runOnMainThread(new MenuToolStackTask(eventBundle, panel));
        }
        // Seven events form one group, so one MenuItemStatesTask is posted and refreshItemStates runs once however many
        // match.
        if (eventBundle.hasEvent("HistoryState.UNDO") || eventBundle.hasEvent("HistoryState.REDO") || eventBundle.hasEvent("HistoryState.HISTORY_CREATED") || eventBundle.hasEvent("TrimSettings.MUTE_STATE") || eventBundle.hasEvent("VideoState.VIDEO_START") || eventBundle.hasEvent("VideoState.VIDEO_STOP") || eventBundle.hasEvent("BackgroundRemovalSettings.REMOVE_BACKGROUND")) {
            // For example, a bundle with UNDO, MUTE_STATE and REMOVE_BACKGROUND posts one
            // MenuItemStatesTask. In the map, by contrast, those three events are bound to v, w
            // and o, and each of those calls refreshItemStates on its own.
            ThreadUtils.runOnMainThread(new MenuItemStatesTask(panel));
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
