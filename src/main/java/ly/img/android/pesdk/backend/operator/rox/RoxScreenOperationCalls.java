package ly.img.android.pesdk.backend.operator.rox;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Event table of {@link RoxScreenOperation}: the operation renders again when the stage or its transformation change.
 */
public class RoxScreenOperationCalls implements CallbackRegistry {
    private static final String[] EVENTS = {"EditorShowState.CHANGE_SIZE", "EditorShowState.TRANSFORMATION", "EditorShowState.PREVIEW_DIRTY", "TransformSettings.CROP_RECT"};

    private static final TreeMap<String, CallbackInvoker> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, CallbackInvoker> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, CallbackInvoker> workerThreadCalls = new TreeMap<>();

    /** An operation that joins after one of its events was raised renders again. */
    private static final CallbackInvoker initCall = (eventBundle, target, isCatchUp) -> {
        if (hasAnyEvent(eventBundle)) {
            ((RoxScreenOperation) target).flagAsDirty();
        }
    };

    static {
        synchronyCalls.put("EditorShowState.CHANGE_SIZE", (eventBundle, target, isCatchUp) -> ((RoxScreenOperation) target).flagAsDirty());
        synchronyCalls.put("EditorShowState.TRANSFORMATION", (eventBundle, target, isCatchUp) -> ((RoxScreenOperation) target).flagAsDirty());
        synchronyCalls.put("EditorShowState.PREVIEW_DIRTY", (eventBundle, target, isCatchUp) -> ((RoxScreenOperation) target).flagAsDirty());
        synchronyCalls.put("TransformSettings.CROP_RECT", (eventBundle, target, isCatchUp) -> ((RoxScreenOperation) target).flagAsDirty());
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
