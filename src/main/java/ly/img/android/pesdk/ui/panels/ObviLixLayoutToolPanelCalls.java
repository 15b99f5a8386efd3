package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

/** Event callbacks for {@link ObviLixLayoutToolPanel}. */
public class ObviLixLayoutToolPanelCalls implements CallbackRegistry {

  @Override
  public CallbackRegistry.CallbackInvoker getInitCall() {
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

  private static final TreeMap synchronyCalls = new TreeMap();

  private static final TreeMap mainThreadCalls = new TreeMap();

  private static final TreeMap workerThreadCalls = new TreeMap();

  private static CallbackInvoker initCall;

  static {
    // A new design of the layer and a new selected layer both select the layer's design in the
    // list.
    mainThreadCalls.put("ObviLixLayerSettings.CONFIG", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onSelectionChanged(event, obj, isCatchUp));

    mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onSelectionChanged(event, obj, isCatchUp));

    initCall = (event, obj, isCatchUp) -> onStateChanged(event, obj, isCatchUp);
  }

  private static void onSelectionChanged(EventBundle event, Object obj, boolean isCatchUp) {
    ((ObviLixLayoutToolPanel) obj).setSelection();
  }

  /**
   * Init call mirroring every registered event; the selection is posted once to the main thread.
   */
  private static void onStateChanged(EventBundle event, Object obj, boolean isCatchUp) {
    ObviLixLayoutToolPanel o = (ObviLixLayoutToolPanel) obj;
    if (event.hasEvent("ObviLixLayerSettings.CONFIG") || event.hasEvent("LayerListSettings.SELECTED_LAYER")) {
      ThreadUtils.runOnMainThread(new ObviLixLayoutSelectionTask(o));
    }
  }
}
