package ly.img.android.pesdk.backend.operator.rox;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Event table of {@link RoxClarityOperation}: the operation renders again when the clarity change.
 */
public class RoxClarityOperationCalls implements CallbackRegistry {
    private static final String[] EVENTS = {"ColorAdjustmentSettings.CLARITY"};

    private static final TreeMap<String, CallbackInvoker> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, CallbackInvoker> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, CallbackInvoker> workerThreadCalls = new TreeMap<>();

    /** An operation that joins after one of its events was raised renders again. */
    private static final CallbackInvoker initCall = (eventBundle, target, isCatchUp) -> {
        if (hasAnyEvent(eventBundle)) {
            ((RoxClarityOperation) target).flagAsDirty();
        }
    };

    static {
        synchronyCalls.put("ColorAdjustmentSettings.CLARITY", (eventBundle, target, isCatchUp) -> ((RoxClarityOperation) target).flagAsDirty());
    }

    private static boolean hasAnyEvent(EventBundle eventBundle) {
        for (String event : EVENTS) {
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
