/*
 * Routes state-change events, named by strings such as "TrimSettings.START_TIME", to a
 * VideoCompositionTrimToolPanel. The getters expose four maps and an init invoker to whatever
 * consumes this CallbackRegistry. Only the main-thread map and the init invoker carry handlers.
 * Each main-thread entry casts the target object to the panel and calls either onMenuChanged with
 * the bundle's HistoryState or updateTimeLabels. The init invoker handles a whole bundle at once:
 * it sorts the bundle's events into the same two groups and queues each kind of refresh at most
 * once.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

public class TrimPanelCalls implements CallbackRegistry {
    // Synchronous Calls
    private static final TreeMap syncCalls = new TreeMap();

    // MainThread Calls
    private static final TreeMap mainThreadCalls = new TreeMap();
    static {
        // Undo, redo, history creation, mute changes and video start or stop all lead to
        // onMenuChanged; the three time events lead to updateTimeLabels. The same nine names are
        // listed again in dispatchInitCall, and a new entry here is not covered by the init path
        // unless it is added there as well.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED",
                new CallbackRegistry.CallbackInvoker() {
                    public void invoke(EventBundle eventBundle, Object obj, boolean paramBoolean) {
                        TrimPanelCalls.onHistoryCreated(eventBundle, obj, paramBoolean);
                    }
                });
        mainThreadCalls.put("HistoryState.REDO",
                new CallbackRegistry.CallbackInvoker() {
                    public void invoke(EventBundle eventBundle, Object obj, boolean paramBoolean) {
                        TrimPanelCalls.onRedo(eventBundle, obj, paramBoolean);
                    }
                });
        mainThreadCalls.put("HistoryState.UNDO",
                new CallbackRegistry.CallbackInvoker() {
                    public void invoke(EventBundle eventBundle, Object obj, boolean paramBoolean) {
                        TrimPanelCalls.onUndo(eventBundle, obj, paramBoolean);
                    }
                });
        mainThreadCalls.put("TrimSettings.END_TIME",
                new CallbackRegistry.CallbackInvoker() {
                    public void invoke(EventBundle eventBundle, Object obj, boolean paramBoolean) {
                        TrimPanelCalls.onEndTimeChanged(eventBundle, obj, paramBoolean);
                    }
                });
        mainThreadCalls.put("TrimSettings.MUTE_STATE",
                new CallbackRegistry.CallbackInvoker() {
                    public void invoke(EventBundle eventBundle, Object obj, boolean paramBoolean) {
                        TrimPanelCalls.onMuteStateChanged(eventBundle, obj, paramBoolean);
                    }
                });
        mainThreadCalls.put("TrimSettings.START_TIME",
                new CallbackRegistry.CallbackInvoker() {
                    public void invoke(EventBundle eventBundle, Object obj, boolean paramBoolean) {
                        TrimPanelCalls.onStartTimeChanged(eventBundle, obj, paramBoolean);
                    }
                });
        mainThreadCalls.put("VideoState.PRESENTATION_TIME",
                new CallbackRegistry.CallbackInvoker() {
                    public void invoke(EventBundle eventBundle, Object obj, boolean paramBoolean) {
                        TrimPanelCalls.onPresentationTimeChanged(eventBundle, obj, paramBoolean);
                    }
                });
        mainThreadCalls.put("VideoState.VIDEO_START",
                new CallbackRegistry.CallbackInvoker() {
                    public void invoke(EventBundle eventBundle, Object obj, boolean paramBoolean) {
                        TrimPanelCalls.onVideoStartChanged(eventBundle, obj, paramBoolean);
                    }
                });
        mainThreadCalls.put("VideoState.VIDEO_STOP",
                new CallbackRegistry.CallbackInvoker() {
                    public void invoke(EventBundle eventBundle, Object obj, boolean paramBoolean) {
                        TrimPanelCalls.onVideoStopChanged(eventBundle, obj, paramBoolean);
                    }
                });
    }

    // WorkerThread Calls
    private static final TreeMap workerThreadCalls = new TreeMap();

    // Init Call
    private static CallbackRegistry.CallbackInvoker initCall = new CallbackRegistry.CallbackInvoker() {
        // One static invoker is shared by every instance; it only forwards to dispatchInitCall.
        public void invoke(EventBundle eventBundle, Object obj, boolean paramBoolean) {
            TrimPanelCalls.dispatchInitCall(eventBundle, obj, paramBoolean);
        }
    };

    /**
     * Each handler casts obj to the panel, so a target of another type fails with
     * ClassCastException; the HistoryState taken from the bundle is cast before the call.
     */
    private static void onHistoryCreated(EventBundle bundle, Object obj, boolean valueHaveChanged) {
        VideoCompositionTrimToolPanel cls = (VideoCompositionTrimToolPanel)obj;
        cls.onMenuChanged((HistoryState)bundle.getState(HistoryState.class));
    }

    private static void onRedo(EventBundle bundle, Object obj, boolean valueHaveChanged) {
        VideoCompositionTrimToolPanel cls = (VideoCompositionTrimToolPanel)obj;
        cls.onMenuChanged((HistoryState)bundle.getState(HistoryState.class));
    }

    private static void onUndo(EventBundle bundle, Object obj, boolean valueHaveChanged) {
        VideoCompositionTrimToolPanel cls = (VideoCompositionTrimToolPanel)obj;
        cls.onMenuChanged((HistoryState)bundle.getState(HistoryState.class));
    }

    /**
     * The time handlers ignore the bundle entirely and only refresh the labels.
     */
    private static void onEndTimeChanged(EventBundle bundle, Object obj, boolean valueHaveChanged) {
        VideoCompositionTrimToolPanel cls = (VideoCompositionTrimToolPanel)obj;
        cls.updateTimeLabels();
    }

    /**
     * Mute changes take the menu path rather than the label path, so the panel receives the
     * bundle's HistoryState here too.
     */
    private static void onMuteStateChanged(EventBundle bundle, Object obj, boolean valueHaveChanged) {
        VideoCompositionTrimToolPanel cls = (VideoCompositionTrimToolPanel)obj;
        cls.onMenuChanged((HistoryState)bundle.getState(HistoryState.class));
    }

    private static void onStartTimeChanged(EventBundle bundle, Object obj, boolean valueHaveChanged) {
        VideoCompositionTrimToolPanel cls = (VideoCompositionTrimToolPanel)obj;
        cls.updateTimeLabels();
    }

    private static void onPresentationTimeChanged(EventBundle bundle, Object obj, boolean valueHaveChanged) {
        VideoCompositionTrimToolPanel cls = (VideoCompositionTrimToolPanel)obj;
        cls.updateTimeLabels();
    }

    /**
     * Video start and stop also go through onMenuChanged with the bundle's HistoryState, like the
     * history events.
     */
    private static void onVideoStartChanged(EventBundle bundle, Object obj, boolean valueHaveChanged) {
        VideoCompositionTrimToolPanel cls = (VideoCompositionTrimToolPanel)obj;
        cls.onMenuChanged((HistoryState)bundle.getState(HistoryState.class));
    }

    private static void onVideoStopChanged(EventBundle bundle, Object obj, boolean valueHaveChanged) {
        VideoCompositionTrimToolPanel cls = (VideoCompositionTrimToolPanel)obj;
        cls.onMenuChanged((HistoryState)bundle.getState(HistoryState.class));
    }

    /**
     * Checks the bundle for two groups of events and queues at most one task per group, however
     * many events of that group are present. Example: a bundle holding UNDO, REDO and END_TIME
     * queues one MenuChangedRunnable and one PanelUpdateRunnable; a bundle with none of the nine
     * names queues nothing. MenuChangedRunnable keeps the bundle itself, so the HistoryState is
     * read when that task runs, not during this check.
     */
    private static void dispatchInitCall(EventBundle bundle, Object obj, boolean valueHaveChanged) {
        VideoCompositionTrimToolPanel cls = (VideoCompositionTrimToolPanel)obj;
        if (bundle.hasEvent("HistoryState.UNDO") ||
                bundle.hasEvent("HistoryState.REDO") ||
                bundle.hasEvent("HistoryState.HISTORY_CREATED") ||
                bundle.hasEvent("TrimSettings.MUTE_STATE") ||
                bundle.hasEvent("VideoState.VIDEO_START") ||
                bundle.hasEvent("VideoState.VIDEO_STOP")) {
            // Menu group: the same six events that the main-thread map sends to onMenuChanged.
            ThreadUtils.runOnMainThread(new MenuChangedRunnable(cls, bundle));
        }
        if (bundle.hasEvent("VideoState.PRESENTATION_TIME") ||
                bundle.hasEvent("TrimSettings.START_TIME") ||
                bundle.hasEvent("TrimSettings.END_TIME")) {
            // Label group: the three time events. This check is separate from the first, so one
            // bundle can queue both tasks, with the menu task handed over first.
            ThreadUtils.runOnMainThread(new PanelUpdateRunnable(cls));
        }
    }

    public CallbackRegistry.CallbackInvoker getInitCall() {
        return initCall;
    }

    /**
     * Returns the shared static map itself, so every TrimPanelCalls instance exposes the same
     * entries.
     */
    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    public Map getSynchronyCalls() {
        return syncCalls;
    }

    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
