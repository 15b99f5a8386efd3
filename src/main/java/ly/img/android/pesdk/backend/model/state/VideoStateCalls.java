package ly.img.android.pesdk.backend.model.state;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Event table of {@link VideoState}: a newly read source clears the video state, an export starts
 * the playback state from the beginning, and a new trim range becomes the timeline's range. In the
 * package of VideoState, so it reaches the protected handlers.
 */
public class VideoStateCalls implements CallbackRegistry {
    private static final String SOURCE_INFO = "LoadState.SOURCE_INFO";
    private static final String EXPORT_START = "EditorSaveState.EXPORT_START";
    private static final String[] TRIM_EVENTS = {"TrimSettings.START_TIME", "TrimSettings.END_TIME"};

    private static final TreeMap<String, CallbackInvoker> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, CallbackInvoker> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, CallbackInvoker> workerThreadCalls = new TreeMap<>();

    /**
     * A VideoState that joins after the source was read or the trim changed catches up at once. A
     * new state is already at its start, so an earlier export start is not replayed.
     */
    private static final CallbackInvoker initCall = (eventBundle, target, isCatchUp) -> {
        if (eventBundle.hasEvent(SOURCE_INFO)) {
            sourceChanged(eventBundle, target);
        }
        for (String event : TRIM_EVENTS) {
            if (eventBundle.hasEvent(event)) {
                timelineUpdate(eventBundle, target);
                return;
            }
        }
    };

    static {
        synchronyCalls.put(SOURCE_INFO, (eventBundle, target, isCatchUp) -> sourceChanged(eventBundle, target));
        synchronyCalls.put(EXPORT_START, (eventBundle, target, isCatchUp) -> stateReset(eventBundle, target));
        for (String event : TRIM_EVENTS) {
            synchronyCalls.put(event, (eventBundle, target, isCatchUp) -> timelineUpdate(eventBundle, target));
        }
    }

    private static void sourceChanged(EventBundle eventBundle, Object target) {
        ((VideoState) target).onSourceChanged();
    }

    private static void stateReset(EventBundle eventBundle, Object target) {
        ((VideoState) target).onStateReset();
    }

    private static void timelineUpdate(EventBundle eventBundle, Object target) {
        ((VideoState) target).onTimelineUpdate();
    }

    @Override
    public CallbackInvoker getInitCall() {
        return initCall;
    }

    @Override
    public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
