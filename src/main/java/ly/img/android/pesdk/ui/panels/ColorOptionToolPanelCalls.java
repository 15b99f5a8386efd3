/*
 * Sends pipette color changes to a ColorOptionToolPanel by one of two paths. The main-thread map
 * entry calls setPipetteColor directly. The init call checks the bundle for the same event and
 * posts a ColorOptionPipetteTask, which calls the method later on the main thread.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

/** Event callbacks for {@link ColorOptionToolPanel}. */
public class ColorOptionToolPanelCalls implements CallbackRegistry {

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
    mainThreadCalls.put("ColorPipetteState.COLOR", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onPipetteColorChanged(event, obj, isCatchUp));

    initCall = (event, obj, isCatchUp) -> onPipetteStateChanged(event, obj, isCatchUp);
  }

  private static void onPipetteColorChanged(EventBundle event, Object obj, boolean isCatchUp) {
    ((ColorOptionToolPanel) obj).setPipetteColor();
  }

  /**
   * A bundle without ColorPipetteState.COLOR posts nothing. setPipetteColor takes no argument, so
   * no state is passed from the bundle to the panel.
   */
  private static void onPipetteStateChanged(EventBundle event, Object obj, boolean isCatchUp) {
    ColorOptionToolPanel o = (ColorOptionToolPanel) obj;

    if(event.hasEvent("ColorPipetteState.COLOR")){
      ThreadUtils.runOnMainThread(new ColorOptionPipetteTask( o));
    }
  }
}
