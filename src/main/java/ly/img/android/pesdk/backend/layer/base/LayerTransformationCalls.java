/*
 * Tells the event system how an EditorShowState transformation reaches a TransformedLayer. The
 * synchronous table maps the event key to updateWorldTransform, which copies the display
 * transformation into the layer and posts a UI redraw. The main-thread and worker-thread tables
 * stay empty. The init call makes the same update once, but only when the bundle already holds the
 * event. All tables are static, so every instance shares them.
 */
package ly.img.android.pesdk.backend.layer.base;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import ly.img.android.pesdk.backend.model.state.EditorShowState;

/**
 * The Layer transformation call notifier.
 * <p>
 * This will send a notification of an layer transformation if possible.
 */
public class LayerTransformationCalls implements CallbackRegistry {
  private static final TreeMap synchronyCalls = new TreeMap();

  static {
    // This key string is repeated in initCall, and both must stay equal for the routed event and
    // the init check to agree.
    synchronyCalls.put("EditorShowState.TRANSFORMATION",
      (CallbackInvoker) (bundle, target, methodId) -> {
        // The cast assumes this registry is used only for TransformedLayer targets; any other
        // target throws ClassCastException.
        TransformedLayer desiredEvent = (TransformedLayer) target;
        EditorShowState stateModel = (EditorShowState) bundle.getState(EditorShowState.class);
        desiredEvent.updateWorldTransform(stateModel);
      });

  }

  private static final TreeMap mainThreadCalls = new TreeMap();
  private static final TreeMap workerThreadCalls = new TreeMap();
  private static CallbackInvoker initCall;

  static {
    initCall =
      (bundle, target, methodId) -> {
        TransformedLayer desiredEvent = (TransformedLayer) target;
        // Without this check, a bundle lacking the event would still force an update; with it,
        // worldTransform keeps its initial value.
        if (bundle.hasEvent("EditorShowState.TRANSFORMATION")) {
          desiredEvent.updateWorldTransform((EditorShowState) bundle.getState(EditorShowState.class));
        }
      };
  }

  @Override
  public CallbackInvoker getInitCall() {
    return initCall;
  }

  @Override
  public Map getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  public Map getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  public Map getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
