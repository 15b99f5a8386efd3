/*
 * Maps editor event names to handlers for a ColorPipetteLayer passed in as the caller,
 * re-centering its pipette from EditorShowState when the image rect event arrives. The synchronous
 * table has only the IMAGE_RECT entry, both thread tables are empty, and the init call re-centers
 * only if the bundle contains that event.
 */
package ly.img.android.pesdk.backend.layer;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;

import events.CallbackRegistry;
import events.EventBundle;

public class ImageRectLayerEvents implements CallbackRegistry {
  /**
   * Static tables shared by all instances and returned directly by the getters.
   */
  private final static TreeMap<String, CallbackInvoker> synchronyMap;
  private final static TreeMap<String, CallbackInvoker> mainThreadMap;
  private final static TreeMap<String, CallbackInvoker> workerThreadMap;
  private static CallbackInvoker initCall;

  static {
    synchronyMap = new TreeMap<>();
    synchronyMap.put("EditorShowState.IMAGE_RECT", (event, caller, isIntern) -> applyImageRect(event, caller, isIntern));


    mainThreadMap = new TreeMap<>();


    workerThreadMap = new TreeMap<>();

    initCall = (event, caller, fetched) -> applyImageRectIfPresent(event, caller, fetched);
  }

  private static void applyImageRect(EventBundle event, Object caller, boolean isInternal) {
    // The caller must be a ColorPipetteLayer; any other object fails with a ClassCastException.
    ColorPipetteLayer layer = (ColorPipetteLayer) caller;
    EditorShowState state = event.getState(EditorShowState.class);
    layer.centerPipette(state);
  }

  private static void applyImageRectIfPresent(EventBundle event, Object caller, boolean isInternal) {
    ColorPipetteLayer layer = (ColorPipetteLayer) caller;

    if (event.hasEvent("EditorShowState.IMAGE_RECT")) {
      EditorShowState state = event.getState(EditorShowState.class);
      layer.centerPipette(state);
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
