/*
 * Maps editor and load event names to handlers for a BrushLayer passed in as the caller. A
 * canceled layer event repaints and new source info invalidates the painting chunks, both
 * synchronously. A transformation change is registered for the main thread and passes
 * EditorShowState to the layer's world transformation update. The init call checks the bundle for
 * each of the three events and runs the matching work, posting the transformation update as a
 * TransformationTask.
 */
package ly.img.android.pesdk.backend.layer;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

public class LayerEventCallbacks implements CallbackRegistry {
  private final static TreeMap<String, CallbackInvoker> synchronyMap;
  private final static TreeMap<String, CallbackInvoker> mainThreadMap;
  private final static TreeMap<String, CallbackInvoker> workerThreadMap;
  private static CallbackInvoker initCall;

  static {
    synchronyMap = new TreeMap<>();
    synchronyMap.put("EditorShowState.CANCELED_LAYER_EVENT", (event, caller, isIntern) -> cancelLayerEvent(event, caller, isIntern));

    synchronyMap.put("LoadState.SOURCE_INFO", (event, caller, isIntern) -> loadSourceInfo(event, caller, isIntern));

    mainThreadMap = new TreeMap<>();
    mainThreadMap.put("EditorShowState.TRANSFORMATION", (event, caller, isIntern) -> transformationChanged(event, caller, isIntern));


    workerThreadMap = new TreeMap<>();

    initCall = (event, caller, fetched) -> dispatchLayerEvents(event, caller, fetched);
  }

  private static void cancelLayerEvent(EventBundle event, Object caller, boolean isInternal) {
    // Every handler casts the caller to BrushLayer, so the registry only works with that layer
    // type.
    BrushLayer layer = (BrushLayer) caller;
    layer.refreshPainting();
  }

  private static void loadSourceInfo(EventBundle event, Object caller, boolean isInternal) {
    BrushLayer layer = (BrushLayer) caller;
    layer.invalidateChunks();
  }

  private static void transformationChanged(EventBundle event, Object caller, boolean isInternal) {
    BrushLayer layer = (BrushLayer) caller;
    EditorShowState state = event.getState(EditorShowState.class);
    layer.onWorldTransformationChanged(state);
  }

  private static void dispatchLayerEvents(EventBundle event, Object caller, boolean isIntern) {
    BrushLayer brushLayer = (BrushLayer) caller;

    if (event.hasEvent("EditorShowState.TRANSFORMATION")) {
      // Transformation is dispatched on the main thread
      TransformationTask task = new TransformationTask(brushLayer, event);
      // Passed to ThreadUtils.runOnMainThread instead of being called here, so the update runs on
      // the main thread whatever thread calls this, matching the main-thread table entry for the
      // same event.
      ThreadUtils.runOnMainThread(task);
    }

    if (event.hasEvent("EditorShowState.CANCELED_LAYER_EVENT")) {
      brushLayer.refreshPainting();
    }

    if (event.hasEvent("LoadState.SOURCE_INFO")) {
      brushLayer.invalidateChunks();
    }

  }

  @Override
  public CallbackInvoker getInitCall() {
    return initCall;
  }

  @Override
  public Map<String, CallbackInvoker> getSynchronyCalls() {
    return synchronyMap;
  }

  @Override
  public Map<String, CallbackInvoker> getMainThreadCalls() {
    return mainThreadMap;
  }

  @Override
  public Map<String, CallbackInvoker> getWorkerThreadCalls() {
    return workerThreadMap;
  }
}
