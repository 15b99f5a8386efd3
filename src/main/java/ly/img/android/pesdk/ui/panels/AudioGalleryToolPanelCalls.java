/*
 * Binds the editor's pause, resume and shutdown events to an AudioGalleryToolPanel, which calls
 * pause, resume and release on it. Each entry casts the registered object to the panel and ignores
 * both the bundle and the catch-up flag.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import events.EventBundle;

/** Event callbacks for {@link AudioGalleryToolPanel}. */
public class AudioGalleryToolPanelCalls implements CallbackRegistry {

  @Override
  public CallbackRegistry.CallbackInvoker getInitCall() {
    return initCall;
  }

  /**
   * Returns the shared static map itself, which holds no entries here.
   */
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

  /**
   * Assigned once by the static block below; getInitCall returns this same invoker for every
   * instance.
   */
  private static CallbackInvoker initCall;

  static {
    // Pause, resume and shutdown sit in the synchrony map, so pause, resume and release are called on the
    // delivering thread with no main-thread post. The main and worker maps stay empty.
    synchronyCalls.put("EditorShowState.PAUSE", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onPause(event, obj, isCatchUp));

    synchronyCalls.put("EditorShowState.RESUME", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onResume(event, obj, isCatchUp));

    synchronyCalls.put("EditorShowState.SHUTDOWN", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onShutdown(event, obj, isCatchUp));

    initCall = (event, obj, isCatchUp) -> onInit(event, obj, isCatchUp);
  }

  /**
   * Every handler casts obj without a check, so a registered object of any other type throws
   * ClassCastException on its first event.
   */
  private static void onPause(EventBundle event, Object obj, boolean isCatchUp) {
    ((AudioGalleryToolPanel) obj).pause();
  }

  private static void onResume(EventBundle event, Object obj, boolean isCatchUp) {
    ((AudioGalleryToolPanel) obj).resume();
  }

  private static void onShutdown(EventBundle event, Object obj, boolean isCatchUp) {
    ((AudioGalleryToolPanel) obj).release();
  }

  private static void onInit(EventBundle event, Object obj, boolean isCatchUp) {
    AudioGalleryToolPanel o = (AudioGalleryToolPanel) obj;
  }
}
