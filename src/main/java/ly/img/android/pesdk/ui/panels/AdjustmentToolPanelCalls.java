/*
 * Routes editor events to an AdjustmentToolPanel. Four events are keyed by name in the main-thread
 * map. Each entry casts the target object and calls the panel directly: a color adjustment revert
 * calls applySeekMode, and history created, redo or undo call updateQuickOptionStates. The init
 * call instead checks which of these events a bundle holds and posts AdjustmentHistoryTask or
 * AdjustmentRevertTask to the main thread, so either path reaches the same panel methods. The
 * synchrony and worker maps stay empty.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

/** Event callbacks for {@link AdjustmentToolPanel}. */
public class AdjustmentToolPanelCalls implements CallbackRegistry {

  @Override
  public CallbackRegistry.CallbackInvoker getInitCall() {
    return initCall;
  }

  /**
   * Each getter returns the shared static map itself, not a copy, so every instance of this class
   * exposes the same entries.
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

  private static CallbackInvoker initCall;

  static {
    mainThreadCalls.put("ColorAdjustmentSettings.STATE_REVERTED", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onColorAdjustmentReverted(event, obj, isCatchUp));

    mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onHistoryCreated(event, obj, isCatchUp));

    mainThreadCalls.put("HistoryState.REDO", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onRedo(event, obj, isCatchUp));

    mainThreadCalls.put("HistoryState.UNDO", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onUndo(event, obj, isCatchUp));

    // The init call does no panel work inline; it hands each matching event to
    // ThreadUtils.runOnMainThread as a task.
    initCall = (event, obj, isCatchUp) -> onAdjustmentStateChanged(event, obj, isCatchUp);
  }

  private static void onColorAdjustmentReverted(EventBundle event, Object obj, boolean isCatchUp) {
    ((AdjustmentToolPanel) obj).applySeekMode();
  }

  /**
   * History created, redo and undo all lead to updateQuickOptionStates with the bundle's HistoryState.
   */
  private static void onHistoryCreated(EventBundle event, Object obj, boolean isCatchUp) {

    ((AdjustmentToolPanel) obj).updateQuickOptionStates((HistoryState) event.getState(HistoryState.class));
  }

  private static void onRedo(EventBundle event, Object obj, boolean isCatchUp) {

    ((AdjustmentToolPanel) obj).updateQuickOptionStates((HistoryState) event.getState(HistoryState.class));
  }

  private static void onUndo(EventBundle event, Object obj, boolean isCatchUp) {

    ((AdjustmentToolPanel) obj).updateQuickOptionStates((HistoryState) event.getState(HistoryState.class));
  }

  private static void onAdjustmentStateChanged(EventBundle event, Object obj, boolean isCatchUp) {
    AdjustmentToolPanel o = (AdjustmentToolPanel) obj;
    // The three history events share one condition. A bundle holding several of them still posts
    // updateQuickOptionStates only once.
    if ((event.hasEvent("HistoryState.UNDO") || event.hasEvent("HistoryState.REDO")) || event.hasEvent("HistoryState.HISTORY_CREATED") ) {
      // The task keeps the bundle and reads HistoryState only when it runs, not at this post.
      ThreadUtils.runOnMainThread(new AdjustmentHistoryTask(o,event));
    }
    // This test is independent of the history test, so a bundle holding both a revert and a
    // history event posts two tasks, the history task first.
    if (event.hasEvent("ColorAdjustmentSettings.STATE_REVERTED") ) {
      ThreadUtils.runOnMainThread(new AdjustmentRevertTask( o));
    }
  }
}
