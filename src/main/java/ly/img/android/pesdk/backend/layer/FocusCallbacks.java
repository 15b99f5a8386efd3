/*
 * Registry of state-event callbacks for FocusLayer, keyed by event-name strings. Focus-setting
 * events are mapped for the main thread, and the show-state transformation runs in the synchrony
 * map. The maps are static, shared by every instance and filled once in the static block. initCall
 * replays the updates for events present in a bundle. Each callback casts its object to
 * FocusLayer, so registering any other type throws ClassCastException.
 */
package ly.img.android.pesdk.backend.layer;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

public class FocusCallbacks implements CallbackRegistry {
  /**
   * TreeMap keeps the event names sorted; the worker-thread map is never filled here, so it stays
   * empty.
   */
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

  /**
   * Runs in the synchrony map, so the layer picks up the new world transform on the thread that
   * fired the event.
   */
  private static void onTransformChanged(EventBundle stateEvent, Object stateChangeObject, boolean manuallyTriggered) {
    FocusLayer layer = (FocusLayer) stateChangeObject;
    EditorShowState showState = stateEvent.getState(EditorShowState.class);
    layer.updateWorldTransform(showState);
  }

  /**
   * Radius and position changes both just stop the fade.
   */
  private static void onGradientRadiusChanged(EventBundle stateEvent, Object stateChangeObject, boolean manuallyTriggered) {
    FocusLayer layer = (FocusLayer) stateChangeObject;
    layer.stopFade();
  }

  private static void onIntensityChanged(EventBundle stateEvent, Object stateChangeObject, boolean manuallyTriggered) {
    FocusLayer layer = (FocusLayer) stateChangeObject;
    layer.refresh();
  }

  /**
   * A mode change restarts the fade.
   */
  private static void onModeChanged(EventBundle stateEvent, Object stateChangeObject, boolean manuallyTriggered) {
    FocusLayer layer = (FocusLayer) stateChangeObject;
    layer.restartFade();
  }

  private static void onPositionChanged(EventBundle stateEvent, Object stateChangeObject, boolean manuallyTriggered) {
    FocusLayer layer = (FocusLayer) stateChangeObject;
    layer.stopFade();
  }

  static {
    mainThreadCalls.put("FocusSettings.GRADIENT_RADIUS", (CallbackRegistry.CallbackInvoker) (stateEvent, stateChangeObject, manuallyTriggered) ->
      onGradientRadiusChanged(stateEvent, stateChangeObject, manuallyTriggered));
    mainThreadCalls.put("FocusSettings.INTENSITY", (CallbackRegistry.CallbackInvoker) (stateEvent, stateChangeObject, manuallyTriggered) ->
      onIntensityChanged(stateEvent, stateChangeObject, manuallyTriggered));
    mainThreadCalls.put("FocusSettings.MODE", (CallbackRegistry.CallbackInvoker) (stateEvent, stateChangeObject, manuallyTriggered) ->
      onModeChanged(stateEvent, stateChangeObject, manuallyTriggered));
    mainThreadCalls.put("FocusSettings.POSITION", (CallbackRegistry.CallbackInvoker) (stateEvent, stateChangeObject, manuallyTriggered) ->
      onPositionChanged(stateEvent, stateChangeObject, manuallyTriggered));

    synchronyCalls.put("EditorShowState.TRANSFORMATION", (CallbackRegistry.CallbackInvoker) (stateEvent, stateChangeObject, manuallyTriggered) ->
      onTransformChanged(stateEvent, stateChangeObject, manuallyTriggered));

    // On init the transformation is applied directly on the calling thread, while the focus
    // updates are posted to the main thread. Radius and position share a single stopFade task.
    initCall = (stateEvent, stateChangeObject, manuallyTriggered) -> {
      FocusLayer layer = (FocusLayer) stateChangeObject;

      if (stateEvent.hasEvent("EditorShowState.TRANSFORMATION")) {
        layer.updateWorldTransform((EditorShowState) stateEvent.getState(EditorShowState.class));
      }
      if (stateEvent.hasEvent("FocusSettings.MODE")) {
        ThreadUtils.runOnMainThread(new FocusModeRunnable(layer));
      }
      if (stateEvent.hasEvent("FocusSettings.GRADIENT_RADIUS") || stateEvent.hasEvent("FocusSettings.POSITION")) {
        ThreadUtils.runOnMainThread(new FocusRadiusRunnable(layer));
      }
      if (stateEvent.hasEvent("FocusSettings.INTENSITY")) {
        ThreadUtils.runOnMainThread(new FocusIntensityRunnable(layer));
      }
    };
  }

}
