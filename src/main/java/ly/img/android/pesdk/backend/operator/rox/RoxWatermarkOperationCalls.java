package ly.img.android.pesdk.backend.operator.rox;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Event table of {@link RoxWatermarkOperation}: the operation renders again when the watermark settings change.
 */
public class RoxWatermarkOperationCalls implements CallbackRegistry {
    private static final String[] EVENTS = {"WatermarkSettings.IMAGE", "WatermarkSettings.SIZE", "WatermarkSettings.INSET", "WatermarkSettings.ALIGNMENT"};

    private static final TreeMap<String, CallbackInvoker> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, CallbackInvoker> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, CallbackInvoker> workerThreadCalls = new TreeMap<>();

    /** An operation that joins after one of its events was raised renders again. */
    private static final CallbackInvoker initCall = (eventBundle, target, isCatchUp) -> {
        if (hasAnyEvent(eventBundle)) {
            ((RoxWatermarkOperation) target).flagAsDirty();
        }
    };

    static {
        synchronyCalls.put("WatermarkSettings.IMAGE", (eventBundle, target, isCatchUp) -> ((RoxWatermarkOperation) target).flagAsDirty());
        synchronyCalls.put("WatermarkSettings.SIZE", (eventBundle, target, isCatchUp) -> ((RoxWatermarkOperation) target).flagAsDirty());
        synchronyCalls.put("WatermarkSettings.INSET", (eventBundle, target, isCatchUp) -> ((RoxWatermarkOperation) target).flagAsDirty());
        synchronyCalls.put("WatermarkSettings.ALIGNMENT", (eventBundle, target, isCatchUp) -> ((RoxWatermarkOperation) target).flagAsDirty());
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
