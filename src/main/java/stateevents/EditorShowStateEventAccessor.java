package stateevents;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import events.EventBundle;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.EditorShowState;

/**
 * Event table of {@link EditorShowState}: the stage fits the image once the source size is known and again when the stage changes size.
 */
public class EditorShowStateEventAccessor implements CallbackRegistry {
    private static final String[] EVENTS = {"LoadState.SOURCE_INFO", "EditorShowState.CHANGE_SIZE"};
    private static final TreeMap<String, CallbackInvoker> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, CallbackInvoker> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, CallbackInvoker> workerThreadCalls = new TreeMap<>();

    /** A target that joins after the source was read catches up at once. */
    private static final CallbackInvoker initCall = (eventBundle, target, isCatchUp) -> {
        for (String event : EVENTS) {
            if (eventBundle.hasEvent(event)) {
                loadStateChanged(eventBundle, target);
                return;
            }
        }
    };

    static {
        for (String event : EVENTS) {
            synchronyCalls.put(event, (eventBundle, target, isCatchUp) -> loadStateChanged(eventBundle, target));
        }
    }

    private static void loadStateChanged(EventBundle eventBundle, Object target) {
        ((EditorShowState) target).onLoadStateChanged(eventBundle.getState(LoadState.class));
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
