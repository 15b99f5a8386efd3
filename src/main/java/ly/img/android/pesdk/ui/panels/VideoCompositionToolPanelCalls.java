/*
 * Routes panel events from the event bundle to VideoCompositionToolPanel through three static
 * TreeMaps keyed by "Class.EVENT" strings, plus an init call. Synchrony entries for trim times,
 * the video list and the video start time ignore catch-up delivery and hand videoCall to
 * scheduleCall, which ends in saveState. Main-thread entries refresh the panel directly:
 * onMenuChanged with the bundle's HistoryState, updateTimeLabels, or onMenuSelected with the
 * UiStateMenu. The init call inspects which events a bundle holds and posts matching tasks to the
 * main thread. All instances share the same maps and invoker.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

/** Event callbacks for {@link VideoCompositionToolPanel}. */
public class VideoCompositionToolPanelCalls implements CallbackRegistry {

  @Override
  public CallbackRegistry.CallbackInvoker getInitCall() {
    return initCall;
  }

  /**
   * Returns the one static map, so every instance and caller sees the same entries.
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

  /**
   * These maps are assigned before the static block below runs, because static initializers run in
   * textual order; the block's put calls depend on that.
   */
  private static final TreeMap synchronyCalls = new TreeMap();

  private static final TreeMap mainThreadCalls = new TreeMap();

  private static final TreeMap workerThreadCalls = new TreeMap();

  /**
   * Assigned once, in the static block, to the onInit lambda.
   */
  private static CallbackInvoker initCall;

  static {
    // START_TIME and END_TIME are in both maps. The synchrony entry skips catch-up and schedules
    // videoCall (w); the main-thread entry calls z.
    synchronyCalls.put("TrimSettings.END_TIME", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onTrimEndTimeChanged(event, obj, isCatchUp));

    synchronyCalls.put("TrimSettings.START_TIME", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onTrimStartTimeChanged(event, obj, isCatchUp));

    // VIDEO_LIST_CHANGED and VIDEO_START_TIME only schedule videoCall. The init call has no branch
    // leading to w.
    synchronyCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onVideoListChanged(event, obj, isCatchUp));

    synchronyCalls.put("VideoCompositionSettings.VIDEO_START_TIME", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onVideoStartTimeChanged(event, obj, isCatchUp));

    // The two START_TIME and END_TIME keys also appear in the synchrony map but point to different
    // handlers here.
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onHistoryCreated(event, obj, isCatchUp));

    mainThreadCalls.put("HistoryState.REDO", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onRedo(event, obj, isCatchUp));

    mainThreadCalls.put("HistoryState.UNDO", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onUndo(event, obj, isCatchUp));

    mainThreadCalls.put("TrimSettings.END_TIME", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onTrimEndTimeUpdated(event, obj, isCatchUp));

    mainThreadCalls.put("TrimSettings.MUTE_STATE", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onMuteStateChanged(event, obj, isCatchUp));

    mainThreadCalls.put("TrimSettings.START_TIME", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onTrimStartTimeChanged2(event, obj, isCatchUp));

    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onToolStackChanged(event, obj, isCatchUp));

    mainThreadCalls.put("VideoState.PRESENTATION_TIME", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onPresentationTimeChanged(event, obj, isCatchUp));

    mainThreadCalls.put("VideoState.VIDEO_START", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onVideoStart(event, obj, isCatchUp));

    mainThreadCalls.put("VideoState.VIDEO_STOP", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onVideoStop(event, obj, isCatchUp));

    initCall = (event, obj, isCatchUp) -> onInit(event, obj, isCatchUp);
  }

  /**
   * Skips catch-up delivery. Otherwise it schedules videoCall with 100 as the first scheduleCall
   * argument, like the trim and list handlers.
   */
  private static void onVideoStartTimeChanged(EventBundle event, Object obj, boolean isCatchUp) {
    VideoCompositionToolPanel o = (VideoCompositionToolPanel) obj;
    if (isCatchUp) return;
    // videoCall is read when this handler runs, not when the lambda is created.
    event.scheduleCall(100,o,videoCall);
  }

  private static void onHistoryCreated(EventBundle event, Object obj, boolean isCatchUp) {

    ((VideoCompositionToolPanel) obj).onMenuChanged((HistoryState) event.getState(HistoryState.class));
  }

  private static void onRedo(EventBundle event, Object obj, boolean isCatchUp) {

    ((VideoCompositionToolPanel) obj).onMenuChanged((HistoryState) event.getState(HistoryState.class));
  }

  private static void onUndo(EventBundle event, Object obj, boolean isCatchUp) {

    ((VideoCompositionToolPanel) obj).onMenuChanged((HistoryState) event.getState(HistoryState.class));
  }

  private static void onTrimEndTimeUpdated(EventBundle event, Object obj, boolean isCatchUp) {
    ((VideoCompositionToolPanel) obj).updateTimeLabels();
  }

  private static void onMuteStateChanged(EventBundle event, Object obj, boolean isCatchUp) {

    ((VideoCompositionToolPanel) obj).onMenuChanged((HistoryState) event.getState(HistoryState.class));
  }

  /**
   * Shared by all four synchrony handlers, so each leads to the same w call through scheduleCall.
   */
  private static final EventBundle.Handler videoCall = (event, obj) -> {
      onVideoUpdate(event,obj);
  };

  /**
   * Ignores the bundle and only asks the panel to save its state.
   */
  private static void onVideoUpdate(EventBundle event, Object obj) {
    ((VideoCompositionToolPanel) obj).saveState();
  }

  private static void onTrimEndTimeChanged(EventBundle event, Object obj, boolean isCatchUp) {
    // The cast happens before the catch-up check, so a target of another type fails even on
    // catch-up.
    VideoCompositionToolPanel o = (VideoCompositionToolPanel) obj;
    if (isCatchUp) return;
    event.scheduleCall(100,o,videoCall);
  }

  private static void onTrimStartTimeChanged(EventBundle event, Object obj, boolean isCatchUp) {
    VideoCompositionToolPanel o = (VideoCompositionToolPanel) obj;
    if (isCatchUp) return;
    event.scheduleCall(100,o,videoCall);
  }

  /**
   * Unlike the synchrony START_TIME handler, this one has no catch-up check, so labels refresh on
   * catch-up delivery too.
   */
  private static void onTrimStartTimeChanged2(EventBundle event, Object obj, boolean isCatchUp) {
    ((VideoCompositionToolPanel) obj).updateTimeLabels();
  }

  /**
   * Calls y directly instead of scheduling it, and ignores catch-up. The init call has no
   * TOOL_STACK_CHANGED branch.
   */
  private static void onToolStackChanged(EventBundle event, Object obj, boolean isCatchUp) {
    VideoCompositionToolPanel o = (VideoCompositionToolPanel) obj;
    if (isCatchUp) return;
    // The menu state is taken from the bundle at call time.
    o.onMenuSelected((UiStateMenu) event.getState(UiStateMenu.class));
  }

  /**
   * Runs for every presentation time event, including catch-up delivery.
   */
  private static void onPresentationTimeChanged(EventBundle event, Object obj, boolean isCatchUp) {
    ((VideoCompositionToolPanel) obj).updateTimeLabels();
  }

  /**
   * VIDEO_START and VIDEO_STOP share the onMenuChanged path with the history and mute events.
   */
  private static void onVideoStart(EventBundle event, Object obj, boolean isCatchUp) {

    ((VideoCompositionToolPanel) obj).onMenuChanged((HistoryState) event.getState(HistoryState.class));
  }

  private static void onVideoStop(EventBundle event, Object obj, boolean isCatchUp) {

    ((VideoCompositionToolPanel) obj).onMenuChanged((HistoryState) event.getState(HistoryState.class));
  }

  /**
   * Init call: it posts onMenuChanged for history, mute and video start/stop events. It posts z
   * for presentation time or trim times. Each is posted at most once per bundle.
   */
  private static void onInit(EventBundle event, Object obj, boolean isCatchUp) {
    // For example, a bundle with UNDO and START_TIME posts both tasks, history first; a bundle
    // with only VIDEO_LIST_CHANGED or VIDEO_START_TIME posts nothing.
    VideoCompositionToolPanel o = (VideoCompositionToolPanel) obj;
    if (((((event.hasEvent("HistoryState.UNDO") || event.hasEvent("HistoryState.REDO")) || event.hasEvent("HistoryState.HISTORY_CREATED")) || event.hasEvent("TrimSettings.MUTE_STATE")) || event.hasEvent("VideoState.VIDEO_START")) || event.hasEvent("VideoState.VIDEO_STOP") ) {
      // The task keeps the bundle and reads HistoryState only when it runs on the main thread.
      ThreadUtils.runOnMainThread(new VideoCompositionHistoryTask(o,event));
    }
    if (((event.hasEvent("VideoState.PRESENTATION_TIME")) || event.hasEvent("TrimSettings.START_TIME")) || event.hasEvent("TrimSettings.END_TIME") ) {
      // One task no matter how many of the three time events are present.
      ThreadUtils.runOnMainThread(new VideoCompositionTimeTask(o));
    }
  }

  private static void onVideoListChanged(EventBundle event, Object obj, boolean isCatchUp) {
    VideoCompositionToolPanel o = (VideoCompositionToolPanel) obj;

    // Catch-up delivery is dropped so the deferred save is scheduled only for new list changes.
    if (isCatchUp) {
      return;
    }
    event.scheduleCall(100,o,videoCall);
  }
}
