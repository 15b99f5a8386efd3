/*
 * Routes the pipette's colour and position events to the matching ColorViewHolder handler, keyed
 * by event name in the main-thread map, so both run on the main thread. The init call covers a
 * holder that registers after either event was raised. The synchrony and worker maps get no
 * entries here, so nothing is dispatched there.
 */
package ly.img.android.pesdk.ui.viewholder;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import events.EventBundle;
import ly.img.android.pesdk.utils.ThreadUtils;

/** Event callbacks for {@link ColorViewHolder}: it follows the colour and position of the pipette. */
public class ColorViewHolderCalls implements CallbackRegistry {

  private static final TreeMap synchronyCalls = new TreeMap();

  private static final TreeMap mainThreadCalls = new TreeMap();

  private static final TreeMap workerThreadCalls = new TreeMap();

  /**
   * Casts the receiver to ColorViewHolder without a check, so this registry fits only that type.
   */
  private static final CallbackInvoker initCall = (event, obj, isCatchUp) -> onInit(event, (ColorViewHolder) obj);

  static {
    mainThreadCalls.put("ColorPipetteState.COLOR", (CallbackInvoker) (event, obj, isCatchUp) -> ((ColorViewHolder) obj).onColorValueChanged());
    mainThreadCalls.put("ColorPipetteState.POSITION", (CallbackInvoker) (event, obj, isCatchUp) -> ((ColorViewHolder) obj).onPositionChanged());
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

  /**
   * A holder that joins after the pipette moved or picked a colour catches up on the main thread.
   */
  private static void onInit(EventBundle event, final ColorViewHolder holder) {
    final boolean color = event.hasEvent("ColorPipetteState.COLOR");
    final boolean position = event.hasEvent("ColorPipetteState.POSITION");
    // Both flags are read before posting, so the task only needs the bundle's state at init; if
    // neither event was raised, nothing is posted.
    if (color || position) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunOnMainTask() {
        @Override
        public void run() {
          if (color) {
            holder.onColorValueChanged();
          }
          if (position) {
            holder.onPositionChanged();
          }
        }
      });
    }
  }
}
