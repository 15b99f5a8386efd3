/*
 * Connects editor events to a LegacyObviLixOptionToolPanel. Synchrony entries act on the
 * delivering thread: a layer config change calls setSelection, and a touch end schedules
 * layerTouchEndCall on the bundle. Main-thread entries call the panel directly for double taps,
 * history changes and layer list changes, and they defer tool stack changes through toolStackCall.
 * The init call onStateChanged covers most of the same events in one pass, keeping synchrony work
 * inline and posting the rest as tasks. Both scheduled handlers read UiStateMenu from the bundle
 * they receive.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

/** Event callbacks for {@link LegacyObviLixOptionToolPanel}. */
public class LegacyObviLixOptionToolPanelCalls implements CallbackRegistry {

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

  /**
   * All three maps are static and shared by every instance; the worker map stays empty.
   */
  private static final TreeMap synchronyCalls = new TreeMap();

  private static final TreeMap mainThreadCalls = new TreeMap();

  private static final TreeMap workerThreadCalls = new TreeMap();

  private static CallbackInvoker initCall;

  static {
    // Synchrony entries run on the calling thread. LAYER_TOUCH_END does not call the panel here;
    // it schedules layerTouchEndCall, so onMenuChanged runs later.
    synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onLayerTouchEnd(event, obj, isCatchUp));

    synchronyCalls.put("ObviLixLayerSettings.CONFIG", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onConfigChanged(event, obj, isCatchUp));

    mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onLayerDoubleTapped(event, obj, isCatchUp));

    mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onHistoryCreated(event, obj, isCatchUp));

    mainThreadCalls.put("HistoryState.REDO", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onRedo(event, obj, isCatchUp));

    mainThreadCalls.put("HistoryState.UNDO", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onUndo(event, obj, isCatchUp));

    // LAYER_LIST and SELECTED_LAYER both lead to updateStateOptions. The init call tests them in one condition, so
    // updateStateOptions is posted once.
    mainThreadCalls.put("LayerListSettings.LAYER_LIST", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onLayerListChanged(event, obj, isCatchUp));

    mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onSelectedLayerChanged(event, obj, isCatchUp));

    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (CallbackRegistry.CallbackInvoker) (event, obj, isCatchUp) -> onToolStackChanged(event, obj, isCatchUp));

    initCall = (event, obj, isCatchUp) -> onStateChanged(event, obj, isCatchUp);
  }

  /**
   * Defers onMenuChanged through scheduleCall(30, ...). The UiStateMenu is read when the handler runs, not
   * now.
   */
  private static void onLayerTouchEnd(EventBundle event, Object obj, boolean isCatchUp) {

    event.scheduleCall(30,((LegacyObviLixOptionToolPanel) obj),layerTouchEndCall);
  }

  private static void onConfigChanged(EventBundle event, Object obj, boolean isCatchUp) {
    ((LegacyObviLixOptionToolPanel) obj).setSelection();
  }

  /**
   * A double tap commits the panel's end state. Only this map entry reaches commitEndState,
   * because onStateChanged has no branch for LAYER_DOUBLE_TAPPED.
   */
  private static void onLayerDoubleTapped(EventBundle event, Object obj, boolean isCatchUp) {
    ((LegacyObviLixOptionToolPanel) obj).commitEndState();
  }

  /**
   * All three history handlers pass the bundle's HistoryState, fetched at call time, to
   * updateUndoRedoOptions.
   */
  private static void onHistoryCreated(EventBundle event, Object obj, boolean isCatchUp) {

    ((LegacyObviLixOptionToolPanel) obj).updateUndoRedoOptions((HistoryState) event.getState(HistoryState.class));
  }

  private static void onRedo(EventBundle event, Object obj, boolean isCatchUp) {

    ((LegacyObviLixOptionToolPanel) obj).updateUndoRedoOptions((HistoryState) event.getState(HistoryState.class));
  }

  private static void onUndo(EventBundle event, Object obj, boolean isCatchUp) {

    ((LegacyObviLixOptionToolPanel) obj).updateUndoRedoOptions((HistoryState) event.getState(HistoryState.class));
  }

  private static void onLayerListChanged(EventBundle event, Object obj, boolean isCatchUp) {
    ((LegacyObviLixOptionToolPanel) obj).updateStateOptions();
  }

  private static void onSelectedLayerChanged(EventBundle event, Object obj, boolean isCatchUp) {
    ((LegacyObviLixOptionToolPanel) obj).updateStateOptions();
  }

  private static void onToolStackChanged(EventBundle event, Object obj, boolean isCatchUp) {
    LegacyObviLixOptionToolPanel o = (LegacyObviLixOptionToolPanel) obj;
    // Catch-up deliveries return before scheduling, so a replayed tool stack change never reaches
    // updateVisibility through this entry.
    if (isCatchUp) return;
    event.scheduleCall(30,o,toolStackCall);
  }

  /**
   * Package-visible so LegacyObviLixToolStackTask can schedule this same handler from the main thread.
   */
  static final EventBundle.Handler toolStackCall = (event, obj) -> {
      updateToolStack(event,obj);
  };

  /**
   * Runs when the scheduled call fires; the bundle it receives supplies the UiStateMenu passed to
   * updateVisibility.
   */
  private static void updateToolStack(EventBundle event, Object obj) {
    ((LegacyObviLixOptionToolPanel) obj).updateVisibility((UiStateMenu) event.getState(UiStateMenu.class));
  }

  /**
   * Each event test is independent, so one bundle can trigger several branches. With touch end,
   * config, history, layer list and tool stack all present, it schedules layerTouchEndCall, calls
   * setSelection inline, and then posts three tasks in that order. Unlike onToolStackChanged, it
   * does not check isCatchUp.
   */
  private static void onStateChanged(EventBundle event, Object obj, boolean isCatchUp) {
    LegacyObviLixOptionToolPanel o = (LegacyObviLixOptionToolPanel) obj;
    if (event.hasEvent("EditorShowState.LAYER_TOUCH_END") ) {
      event.scheduleCall(30,o,layerTouchEndCall);
    }
    if (event.hasEvent("ObviLixLayerSettings.CONFIG") ) {
      // This call runs inline rather than as a post, matching the synchrony entry for the same
      // event.
      o.setSelection();
    }
    if ((event.hasEvent("HistoryState.UNDO") || event.hasEvent("HistoryState.REDO")) || event.hasEvent("HistoryState.HISTORY_CREATED") ) {
      ThreadUtils.runOnMainThread(new LegacyObviLixHistoryTask(o,event));
    }
    if ((event.hasEvent("LayerListSettings.LAYER_LIST")) || event.hasEvent("LayerListSettings.SELECTED_LAYER") ) {
      ThreadUtils.runOnMainThread(new LegacyObviLixLayerListTask( o));
    }
    if (event.hasEvent("UiStateMenu.TOOL_STACK_CHANGED") ) {
      // The task schedules toolStackCall from the main thread, so updateVisibility runs after two
      // hops: first the post, then the scheduled call.
      ThreadUtils.runOnMainThread(new LegacyObviLixToolStackTask(event,o));
    }
  }

  /**
   * This handler is referenced only inside handler bodies, which run after class initialization.
   * Declaring it below the static block therefore leaves no null reference.
   */
  private static final EventBundle.Handler layerTouchEndCall = (event, obj) -> {
      updateMenu(event,obj);
  };

  /**
   * Passes the UiStateMenu from the bundle given to the handler into onMenuChanged.
   */
  private static void updateMenu(EventBundle event, Object obj) {
    ((LegacyObviLixOptionToolPanel) obj).onMenuChanged((UiStateMenu) event.getState(UiStateMenu.class));
  }
}
