/*
 * Routes EditorShowState transformation events to GlLayerBase targets on the main thread. The
 * event key is registered only in the main-thread table, and the synchronous and worker tables
 * stay empty. The init call instead wraps the layer and bundle in a MainThreadTransformationTask,
 * only when the bundle already carries the event, and posts it through
 * ThreadUtils.runOnMainThread. LayerTransformationCalls, by contrast, updates TransformedLayer
 * synchronously.
 */
package ly.img.android.pesdk.backend.layer.base;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The world transformation call notifier.
 * <p>
 * This will send a notification of an world transformation change if possible.
 */
public class WorldTransformationCalls implements CallbackRegistry {
  private static final TreeMap synchronyCalls = new TreeMap();
  private static final TreeMap mainThreadCalls = new TreeMap();

  static {
    mainThreadCalls.put("EditorShowState.TRANSFORMATION",
      (CallbackInvoker) (bundle, target, methodId) -> {
        GlLayerBase desiredEvent = (GlLayerBase) target;
        EditorShowState stateModel = (EditorShowState) bundle.getState(EditorShowState.class);
        desiredEvent.onWorldTransformationChanged(stateModel);
      });
  }

  private static final TreeMap workerThreadCalls = new TreeMap();
  private static CallbackInvoker initCall;

  static {
    initCall =
      (bundle, target, methodId) -> {
        GlLayerBase desiredEvent = (GlLayerBase) target;
        if (bundle.hasEvent("EditorShowState.TRANSFORMATION")) {
          // The state is read from the bundle when the task runs, not when it is posted here.
          ThreadUtils.runOnMainThread(new MainThreadTransformationTask(desiredEvent, bundle));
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
