package ly.img.android.pesdk.backend.model.state;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Event table of {@link LoadState}: the source is loaded once the editor is shown and ready. In
 * the package of LoadState, so it reaches the protected handler.
 */
public class LoadStateCalls implements CallbackRegistry {
    private static final String EDITOR_READY = "EditorShowState.IS_READY";

    private static final TreeMap<String, CallbackInvoker> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, CallbackInvoker> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, CallbackInvoker> workerThreadCalls = new TreeMap<>();

    /** A LoadState that joins after the editor became ready starts its load at once. */
    private static final CallbackInvoker initCall = (eventBundle, target, isCatchUp) -> {
        if (eventBundle.hasEvent(EDITOR_READY)) {
            editorShown(eventBundle, target);
        }
    };

    static {
        synchronyCalls.put(EDITOR_READY, (eventBundle, target, isCatchUp) -> editorShown(eventBundle, target));
    }

    private static void editorShown(EventBundle eventBundle, Object target) {
        ((LoadState) target).onEditorShown(eventBundle.getState(EditorShowState.class));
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
