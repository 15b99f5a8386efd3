package ly.img.android.pesdk.backend.operator.rox;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Event table of {@link RoxAdjustOperation}: the operation renders again when the colour adjustments change.
 */
public class RoxAdjustOperationCalls implements CallbackRegistry {
    private static final String[] EVENTS = {"ColorAdjustmentSettings.BLACKS", "ColorAdjustmentSettings.BRIGHTNESS", "ColorAdjustmentSettings.CONTRAST", "ColorAdjustmentSettings.EXPOSURE", "ColorAdjustmentSettings.GAMMA", "ColorAdjustmentSettings.HIGHLIGHT", "ColorAdjustmentSettings.SATURATION", "ColorAdjustmentSettings.SHADOW", "ColorAdjustmentSettings.TEMPERATURE", "ColorAdjustmentSettings.WHITES"};

    private static final TreeMap<String, CallbackInvoker> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, CallbackInvoker> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, CallbackInvoker> workerThreadCalls = new TreeMap<>();

    /** An operation that joins after one of its events was raised renders again. */
    private static final CallbackInvoker initCall = (eventBundle, target, isCatchUp) -> {
        if (hasAnyEvent(eventBundle)) {
            ((RoxAdjustOperation) target).flagAsDirty();
        }
    };

    static {
        synchronyCalls.put("ColorAdjustmentSettings.BLACKS", (eventBundle, target, isCatchUp) -> ((RoxAdjustOperation) target).flagAsDirty());
        synchronyCalls.put("ColorAdjustmentSettings.BRIGHTNESS", (eventBundle, target, isCatchUp) -> ((RoxAdjustOperation) target).flagAsDirty());
        synchronyCalls.put("ColorAdjustmentSettings.CONTRAST", (eventBundle, target, isCatchUp) -> ((RoxAdjustOperation) target).flagAsDirty());
        synchronyCalls.put("ColorAdjustmentSettings.EXPOSURE", (eventBundle, target, isCatchUp) -> ((RoxAdjustOperation) target).flagAsDirty());
        synchronyCalls.put("ColorAdjustmentSettings.GAMMA", (eventBundle, target, isCatchUp) -> ((RoxAdjustOperation) target).flagAsDirty());
        synchronyCalls.put("ColorAdjustmentSettings.HIGHLIGHT", (eventBundle, target, isCatchUp) -> ((RoxAdjustOperation) target).flagAsDirty());
        synchronyCalls.put("ColorAdjustmentSettings.SATURATION", (eventBundle, target, isCatchUp) -> ((RoxAdjustOperation) target).flagAsDirty());
        synchronyCalls.put("ColorAdjustmentSettings.SHADOW", (eventBundle, target, isCatchUp) -> ((RoxAdjustOperation) target).flagAsDirty());
        synchronyCalls.put("ColorAdjustmentSettings.TEMPERATURE", (eventBundle, target, isCatchUp) -> ((RoxAdjustOperation) target).flagAsDirty());
        synchronyCalls.put("ColorAdjustmentSettings.WHITES", (eventBundle, target, isCatchUp) -> ((RoxAdjustOperation) target).flagAsDirty());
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
