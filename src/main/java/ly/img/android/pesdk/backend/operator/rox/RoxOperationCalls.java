package ly.img.android.pesdk.backend.operator.rox;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Event table of an operation that renders again when one of its events is raised: each event
 * flags the operation as dirty at once, on the sending thread.
 */
public class RoxOperationCalls implements CallbackRegistry {
    private final String[] events;

    private final TreeMap<String, CallbackInvoker> synchronyCalls = new TreeMap<>();
    private final TreeMap<String, CallbackInvoker> mainThreadCalls = new TreeMap<>();
    private final TreeMap<String, CallbackInvoker> workerThreadCalls = new TreeMap<>();

    /** An operation that joins after one of its events was raised renders again. */
    private final CallbackInvoker initCall = (eventBundle, target, isCatchUp) -> {
        if (hasAnyEvent(eventBundle)) {
            ((RoxOperation) target).flagAsDirty();
        }
    };

    protected RoxOperationCalls(String... events) {
        this.events = events;
        for (String event : events) {
            synchronyCalls.put(event, (eventBundle, target, isCatchUp) -> ((RoxOperation) target).flagAsDirty());
        }
    }

    private boolean hasAnyEvent(EventBundle eventBundle) {
        for (String event : events) {
            if (eventBundle.hasEvent(event)) {
                return true;
            }
        }
        return false;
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
