/*
 * Maps event names to static handlers for a SpriteDurationToolPanel target, grouped into a
 * synchrony map, a main-thread map and a worker-thread map. Each handler casts its target to the
 * panel. Timing changes to sprites, trim settings and the video composition schedule a delayed
 * settings refresh, but only when wasHandledTo is false. History and play-state events call
 * onMenuChanged or onPlayStateChanged. The init call inspects a whole bundle at once: it forwards
 * play-state changes directly and posts menu updates through a MenuChangedRunnable.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

public class SpriteDurationPanelCalls implements CallbackRegistry {
    /**
     * Keys are event name strings and values are CallbackInvoker lambdas; the raw TreeMaps keep
     * the names in sorted order.
     */
    private static final TreeMap mainThreadCalls;
    private static final TreeMap synchronyCalls;
    private static final TreeMap workerThreadCalls;

    static {
        // VideoState.VIDEO_START and VIDEO_STOP are registered here and again in the main-thread
        // map with different handlers. Here they update the play state; there they update the
        // menu.
        synchronyCalls = new TreeMap();
        synchronyCalls.put("SpriteLayer.END_TIME", (CallbackRegistry.CallbackInvoker) (bundle, target, wasHandledTo) -> SpriteDurationPanelCalls.onSpriteEndTimeChanged(bundle, target, wasHandledTo));
        synchronyCalls.put("SpriteLayer.START_TIME", (CallbackRegistry.CallbackInvoker) (bundle, target, wasHandledTo) -> SpriteDurationPanelCalls.onSpriteStartTimeChanged(bundle, target, wasHandledTo));
        synchronyCalls.put("TrimSettings.END_TIME", (CallbackRegistry.CallbackInvoker) (bundle, target, wasHandledTo) -> SpriteDurationPanelCalls.onTrimEndTimeChanged(bundle, target, wasHandledTo));
        synchronyCalls.put("TrimSettings.START_TIME", (CallbackRegistry.CallbackInvoker) (bundle, target, wasHandledTo) -> SpriteDurationPanelCalls.onTrimStartTimeChanged(bundle, target, wasHandledTo));
        synchronyCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (CallbackRegistry.CallbackInvoker) (bundle, target, wasHandledTo) -> SpriteDurationPanelCalls.onVideoListChanged(bundle, target, wasHandledTo));
        synchronyCalls.put("VideoCompositionSettings.VIDEO_START_TIME", (CallbackRegistry.CallbackInvoker) (bundle, target, wasHandledTo) -> SpriteDurationPanelCalls.onVideoStartTimeChanged(bundle, target, wasHandledTo));
        synchronyCalls.put("VideoState.VIDEO_START", (CallbackRegistry.CallbackInvoker) (bundle, target, wasHandledTo) -> SpriteDurationPanelCalls.onVideoStart(bundle, target, wasHandledTo));
        synchronyCalls.put("VideoState.VIDEO_STOP", (CallbackRegistry.CallbackInvoker) (bundle, target, wasHandledTo) -> SpriteDurationPanelCalls.onVideoStop(bundle, target, wasHandledTo));
        // History events are registered only in this map, so their handlers call the panel
        // directly rather than wrapping the call in a MenuChangedRunnable.
        mainThreadCalls = new TreeMap();
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallbackRegistry.CallbackInvoker) (bundle, target, wasHandledTo) -> SpriteDurationPanelCalls.onHistoryCreated(bundle, target, wasHandledTo));
        mainThreadCalls.put("HistoryState.REDO", (CallbackRegistry.CallbackInvoker) (bundle, target, wasHandledTo) -> SpriteDurationPanelCalls.onRedo(bundle, target, wasHandledTo));
        mainThreadCalls.put("HistoryState.UNDO", (CallbackRegistry.CallbackInvoker) (bundle, target, wasHandledTo) -> SpriteDurationPanelCalls.onUndo(bundle, target, wasHandledTo));
        mainThreadCalls.put("VideoState.VIDEO_START", (CallbackRegistry.CallbackInvoker) (bundle, target, wasHandledTo) -> SpriteDurationPanelCalls.onVideoStartMenuChanged(bundle, target, wasHandledTo));
        mainThreadCalls.put("VideoState.VIDEO_STOP", (CallbackRegistry.CallbackInvoker) (bundle, target, wasHandledTo) -> SpriteDurationPanelCalls.onVideoStopMenuChanged(bundle, target, wasHandledTo));
        // Nothing is put into this map, so no event is handled on a worker thread.
        workerThreadCalls = new TreeMap();
    }

    /**
     * Returned by getInitCall. Unlike the keyed handlers, it checks the bundle for several events
     * itself and covers the same history and play events.
     */
    private static CallbackRegistry.CallbackInvoker initCall = (CallbackRegistry.CallbackInvoker) (bundle, target, wasHandledTo) -> onAnyStateChanged(bundle, target, wasHandledTo);

    /**
     * A single shared handler for every delayed settings refresh; all six timing and video-list
     * handlers pass this same instance to scheduleCall.
     */
    private static final EventBundle.Handler settingsChangedCall = (bundle, target) -> onSettingsChanged(bundle, target);

    private static void onAnyStateChanged(EventBundle bundle, Object target, boolean wasHandledTo) {
        SpriteDurationToolPanel panel = (SpriteDurationToolPanel) target;
        // Play-state changes reach the panel in the calling thread, before any menu update is
        // queued below.
        if (bundle.hasEvent("VideoState.VIDEO_START") || bundle.hasEvent("VideoState.VIDEO_STOP")) {
            panel.onPlayStateChanged();
        }
        // Video start and stop appear in both conditions, so a bundle carrying either one triggers
        // onPlayStateChanged and also a queued onMenuChanged.
        if (bundle.hasEvent("HistoryState.UNDO") || bundle.hasEvent("HistoryState.REDO") ||
                bundle.hasEvent("HistoryState.HISTORY_CREATED") ||
                bundle.hasEvent("VideoState.VIDEO_START") || bundle.hasEvent("VideoState.VIDEO_STOP")) {
            // The menu update is handed to the main thread; MenuChangedRunnable reads HistoryState
            // from the bundle only when it runs, not at this point.
            ThreadUtils.runOnMainThread(new MenuChangedRunnable(panel, bundle));
        }
    }

    /**
     * Registered in the main-thread map, so onMenuChanged is called directly here.
     */
    private static void onHistoryCreated(EventBundle bundle, Object target, boolean wasHandledTo) {
        ((SpriteDurationToolPanel) target).onMenuChanged((HistoryState) bundle.getState(HistoryState.class));
    }

    private static void onRedo(EventBundle bundle, Object target, boolean wasHandledTo) {
        ((SpriteDurationToolPanel) target).onMenuChanged((HistoryState) bundle.getState(HistoryState.class));
    }

    private static void onSettingsChanged(EventBundle bundle, Object target) {
        ((SpriteDurationToolPanel) target).onSettingsChangedEvents();
    }

    /**
     * When wasHandledTo is false, asks the bundle to invoke settingsChangedCall on the panel with
     * a delay argument of 100; otherwise nothing happens. The sprite start, trim, video list and
     * video start time handlers follow the same pattern.
     */
    private static void onSpriteEndTimeChanged(EventBundle bundle, Object target, boolean wasHandledTo) {
        SpriteDurationToolPanel panel = (SpriteDurationToolPanel) target;
        if (!wasHandledTo) {
            bundle.scheduleCall(100, panel, settingsChangedCall);
        }
    }

    private static void onSpriteStartTimeChanged(EventBundle bundle, Object target, boolean wasHandledTo) {
        SpriteDurationToolPanel panel = (SpriteDurationToolPanel) target;
        if (!wasHandledTo) {
            bundle.scheduleCall(100, panel, settingsChangedCall);
        }
    }

    private static void onTrimEndTimeChanged(EventBundle bundle, Object target, boolean wasHandledTo) {
        SpriteDurationToolPanel panel = (SpriteDurationToolPanel) target;
        if (!wasHandledTo) {
            bundle.scheduleCall(100, panel, settingsChangedCall);
        }
    }

    private static void onTrimStartTimeChanged(EventBundle bundle, Object target, boolean wasHandledTo) {
        SpriteDurationToolPanel panel = (SpriteDurationToolPanel) target;
        if (!wasHandledTo) {
            bundle.scheduleCall(100, panel, settingsChangedCall);
        }
    }

    private static void onUndo(EventBundle bundle, Object target, boolean wasHandledTo) {
        ((SpriteDurationToolPanel) target).onMenuChanged((HistoryState) bundle.getState(HistoryState.class));
    }

    /**
     * A change to the composition's video list refreshes settings the same delayed way as a time
     * change.
     */
    private static void onVideoListChanged(EventBundle bundle, Object target, boolean wasHandledTo) {
        SpriteDurationToolPanel panel = (SpriteDurationToolPanel) target;
        if (!wasHandledTo) {
            bundle.scheduleCall(100, panel, settingsChangedCall);
        }
    }

    /**
     * Only the play state is updated here; the menu for this same event is handled by
     * onVideoStartMenuChanged from the main-thread map.
     */
    private static void onVideoStart(EventBundle bundle, Object target, boolean wasHandledTo) {
        ((SpriteDurationToolPanel) target).onPlayStateChanged();
    }

    /**
     * Passes the bundle's HistoryState to onMenuChanged, matching the undo, redo and
     * history-created handlers.
     */
    private static void onVideoStartMenuChanged(EventBundle bundle, Object target, boolean wasHandledTo) {
        ((SpriteDurationToolPanel) target).onMenuChanged((HistoryState) bundle.getState(HistoryState.class));
    }

    private static void onVideoStartTimeChanged(EventBundle bundle, Object target, boolean wasHandledTo) {
        SpriteDurationToolPanel panel = (SpriteDurationToolPanel) target;
        if (!wasHandledTo) {
            bundle.scheduleCall(100, panel, settingsChangedCall);
        }
    }

    private static void onVideoStop(EventBundle bundle, Object target, boolean wasHandledTo) {
        ((SpriteDurationToolPanel) target).onPlayStateChanged();
    }

    private static void onVideoStopMenuChanged(EventBundle bundle, Object target, boolean wasHandledTo) {
        ((SpriteDurationToolPanel) target).onMenuChanged((HistoryState) bundle.getState(HistoryState.class));
    }

    /**
     * The registry reads its handlers through these getters; each returns the shared static object
     * itself, not a copy.
     */
    @Override
    public CallbackRegistry.CallbackInvoker getInitCall() {
        return initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
