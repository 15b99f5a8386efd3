/*
 * Routes the show-state transformation event to any WorldTransformListener on the main thread. A
 * static map, shared by every instance and filled once in the static block, holds the single
 * callback. initCall posts the same update to the main thread when the bundle carries that event.
 */
package ly.img.android.pesdk.backend.layer;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;

public class TransformCallbacks implements CallbackRegistry {
  private static final TreeMap synchronyCalls = new TreeMap();
  private static final TreeMap mainThreadCalls = new TreeMap();
  private static final TreeMap workerThreadCalls = new TreeMap();
  private static CallbackRegistry.CallbackInvoker initCall;

  @Override
  public Map getWorkerThreadCalls() {
    return workerThreadCalls;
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
  public CallbackRegistry.CallbackInvoker getInitCall() {
    return initCall;
  }

  static {
    // Reads EditorShowState from the bundle when the event fires and passes it to the listener; a
    // non-listener object throws ClassCastException.
    mainThreadCalls.put("EditorShowState.TRANSFORMATION", (CallbackRegistry.CallbackInvoker) (bundle, object, state) -> {
      final EditorShowState editorShowState = (EditorShowState) bundle.getState(EditorShowState.class);
      final WorldTransformListener worldTransformListener = (WorldTransformListener) object;
      worldTransformListener.onWorldTransformationChanged(editorShowState);
    });

    // Unlike the mapped callback, init only posts a task, so the state is read later, when that
    // task runs.
    initCall = (bundle, object, state) -> {
      WorldTransformListener worldTransformListener = (WorldTransformListener) object;

      if (bundle.hasEvent("EditorShowState.TRANSFORMATION")) {
        ThreadUtils.runOnMainThread(new TransformChangedRunnable(worldTransformListener, bundle));
      }

    };
  }

}
