/*
 * Ties FrameSettings to crop changes. The aspect and rotation events of TransformSettings both
 * lead to one synchronous handler, which passes the TransformSettings and AssetConfig held by the
 * event bundle to updateFrameForTransform.
 */
package stateevents;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import events.EventBundle;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;

/**
 * Event table of {@link FrameSettings}: the frame follows the aspect and rotation of the crop.
 */
public class FrameSettingsEventAccessor implements CallbackRegistry {
    private static final String[] EVENTS = {"TransformSettings.ASPECT", "TransformSettings.ROTATION"};
    private static final TreeMap<String, CallbackInvoker> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, CallbackInvoker> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, CallbackInvoker> workerThreadCalls = new TreeMap<>();

    /** A target that joins after the crop changed catches up at once. */
    private static final CallbackInvoker initCall = (eventBundle, target, isCatchUp) -> {
        // Both events run the same update, so the first match runs it once and returns. A bundle
        // with neither event leaves the target as it is.
        for (String event : EVENTS) {
            if (eventBundle.hasEvent(event)) {
                transformChanged(eventBundle, target);
                return;
            }
        }
    };

    static {
        // Filled once at class load. The main-thread and worker-thread tables get no entries, so
        // they stay empty.
        for (String event : EVENTS) {
            synchronyCalls.put(event, (eventBundle, target, isCatchUp) -> transformChanged(eventBundle, target));
        }
    }

    /**
     * A target that is not a FrameSettings makes the cast throw ClassCastException.
     */
    private static void transformChanged(EventBundle eventBundle, Object target) {
        ((FrameSettings) target).updateFrameForTransform(eventBundle.getState(TransformSettings.class), eventBundle.getState(AssetConfig.class));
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
