/*
 * Routes editor event names to EditorActivity methods. A static block fills one synchrony entry
 * for SAVE_CLICKED and eleven main-thread entries; each is a lambda that casts the target to
 * EditorActivity and makes one call. The worker-thread map stays empty. The init call,
 * dispatchInit, checks a bundle for seven of the event names. It handles save directly and posts
 * the others as small tasks through ThreadUtils.runOnMainThread. These tasks call the same
 * activity methods as the matching handlers.
 */
package ly.img.android.pesdk.ui.activity;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.CallbackRegistry.CallbackInvoker;
import events.EventBundle;

public class EditorActivityCalls implements CallbackRegistry {
  /**
   * Keyed by event name strings such as "UiStateMenu.SAVE_CLICKED", with one invoker per name.
   */
  private static final TreeMap<String, CallbackInvoker> synchronyCalls = new TreeMap<String, CallbackInvoker>();
  private static final TreeMap<String, CallbackInvoker> mainThreadCalls = new TreeMap<String, CallbackInvoker>();
  private static final TreeMap<String, CallbackInvoker> workerThreadCalls = new TreeMap<String, CallbackInvoker>();
  /**
   * Delegates to dispatchInit; getInitCall hands out this same static object for every instance.
   */
  private static CallbackInvoker initCall = (callbackContainer, o, b) -> {
        dispatchInit(callbackContainer, o, b);
      };

  /** SYNC: handleSave */
  private static void handleSave(EventBundle eventBundle, Object target, boolean runOnMain) {
    ((EditorActivity)target).applyLockedOrientation();
  }

  /** MAIN: handleBackgroundExport */
  private static void handleBackgroundExport(EventBundle eventBundle, Object target, boolean runOnMain) {
    ((EditorActivity)target).closeEditor();
  }

  /** MAIN: onImageRect */
  private static void onImageRect(EventBundle eventBundle, Object target, boolean runOnMain) {
    ((EditorActivity)target).showNextTool();
  }

  /** MAIN: onSourceReady */
  private static void onSourceReady(EventBundle eventBundle, Object target, boolean runOnMain) {
    ((EditorActivity)target).checkVideoLength();
  }

  /** MAIN: onSourceBroken */
  private static void onSourceBroken(EventBundle eventBundle, Object target, boolean runOnMain) {
    ((EditorActivity)target).showErrorAlert();
  }

  /** MAIN: onSourceUnsupported */
  private static void onSourceUnsupported(EventBundle eventBundle, Object target, boolean runOnMain) {
    // A broken source is unsupported too, and onSourceBroken already shows its one alert.
    if (eventBundle.getState(LoadState.class).isBroken()) {
      return;
    }
    ((EditorActivity)target).showErrorAlert();
  }

  /** MAIN: onOrientationChange */
  private static void onOrientationChange(EventBundle eventBundle, Object target, boolean runOnMain) {
    ((EditorActivity)target).applyScreenOrientation();
  }

  /** MAIN: onAcceptClicked */
  private static void onAcceptClicked(EventBundle eventBundle, Object target, boolean runOnMain) {
    ((EditorActivity)target).hideMenu();
  }

  /** MAIN: onCancelClicked */
  private static void onCancelClicked(EventBundle eventBundle, Object target, boolean runOnMain) {
    ((EditorActivity)target).showMenu();
  }

  /** MAIN: onCloseClicked */
  private static void onCloseClicked(EventBundle eventBundle, Object target, boolean runOnMain) {
    ((EditorActivity)target).confirmExit();
  }

  /** MAIN: enterGround */
  private static void enterGround(EventBundle eventBundle, Object target, boolean runOnMain) {
    ((EditorActivity)target).resetLayerList((LayerListSettings) eventBundle.getState(LayerListSettings.class));
  }

  /** MAIN: leaveTool */
  private static void leaveTool(EventBundle eventBundle, Object target, boolean runOnMain) {
    ((EditorActivity)target).showNextTool();
  }

  /** INIT: dispatches the events already contained in the bundle. */
  private static void dispatchInit(EventBundle eventBundle, Object activity, boolean runOnMain) {
    // Either failure event posts one SourceErrorRunnable, so a bundle holding both BROKEN and
    // UNSUPPORTED shows a single alert, the same outcome onSourceUnsupported reaches by skipping
    // broken sources.
    boolean sourceFailed = eventBundle.hasEvent("LoadState.SOURCE_IS_BROKEN") || eventBundle.hasEvent("LoadState.SOURCE_IS_UNSUPPORTED");
    if (sourceFailed) {
      ThreadUtils.runOnMainThread(new SourceErrorRunnable((EditorActivity)activity));
    }

    // Handed to runOnMainThread after the error task, so a bundle carrying both a failure and
    // IS_READY submits the alert before checkVideoLength.
    if (eventBundle.hasEvent("LoadState.IS_READY")) {
      ThreadUtils.runOnMainThread(new SourceReadyRunnable((EditorActivity)activity));
    }

    // IMAGE_RECT and LEAVE_TOOL both call showNextTool; merging them shows the menu once even
    // when both are present.
    boolean imageRectChanged = eventBundle.hasEvent("EditorShowState.IMAGE_RECT") || eventBundle.hasEvent("UiStateMenu.LEAVE_TOOL");
    boolean imageRectUnchanged = !imageRectChanged;
    // This is a double negation of imageRectChanged, so the task is posted when either event is
    // present; for example, a bundle with only LEAVE_TOOL still posts one ImageRectRunnable.
    if (!imageRectUnchanged) {
      ThreadUtils.runOnMainThread(new ImageRectRunnable((EditorActivity)activity));
    }

    // Closes the editor through a main-thread task, matching the main-thread handler registered
    // for the same event.
    if (eventBundle.hasEvent("EditorSaveState.EXPORT_START_IN_BACKGROUND")) {
      ThreadUtils.runOnMainThread(new BackgroundExportRunnable((EditorActivity)activity));
    }

    // Unlike the other events, save is acted on directly on the calling thread, matching its place
    // in the synchrony map rather than the main-thread map.
    if (eventBundle.hasEvent("UiStateMenu.SAVE_CLICKED")) {
      ((EditorActivity)activity).applyLockedOrientation();
    }

  }

  /**
   * All four getters return the shared static objects, so every EditorActivityCalls instance
   * exposes the same registry.
   */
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

  static {
    // This is the only entry in synchronyCalls; every entry below goes into mainThreadCalls.
    synchronyCalls.put("UiStateMenu.SAVE_CLICKED", (CallbackInvoker)((eventBundle, target, runOnMain) -> {
          handleSave(eventBundle, target, runOnMain);
        }));
    // The event names here must match the strings dispatchInit checks, or init and live dispatch
    // would call different methods for one event.
    mainThreadCalls.put("EditorSaveState.EXPORT_START_IN_BACKGROUND", (CallbackInvoker)((eventBundle, target, runOnMain) -> {
          handleBackgroundExport(eventBundle, target, runOnMain);
        }));
    // IMAGE_RECT and LEAVE_TOOL below both end in showNextTool.
    mainThreadCalls.put("EditorShowState.IMAGE_RECT", (CallbackInvoker)((eventBundle, target, runOnMain) -> {
          onImageRect(eventBundle, target, runOnMain);
        }));
    mainThreadCalls.put("LoadState.IS_READY", (CallbackInvoker)((eventBundle, target, runOnMain) -> {
          onSourceReady(eventBundle, target, runOnMain);
        }));
    mainThreadCalls.put("LoadState.SOURCE_IS_BROKEN", (CallbackInvoker)((eventBundle, target, runOnMain) -> {
          onSourceBroken(eventBundle, target, runOnMain);
        }));
    mainThreadCalls.put("LoadState.SOURCE_IS_UNSUPPORTED", (CallbackInvoker)((eventBundle, target, runOnMain) -> {
          onSourceUnsupported(eventBundle, target, runOnMain);
        }));
    // Orientation, accept, cancel, close and enter-ground have no counterpart in dispatchInit.
    mainThreadCalls.put("UIConfigScreenOrientation.ORIENTATION_MODE_CHANGE", (CallbackInvoker)((eventBundle, target, runOnMain) -> {
          onOrientationChange(eventBundle, target, runOnMain);
        }));
    mainThreadCalls.put("UiStateMenu.ACCEPT_CLICKED", (CallbackInvoker)((eventBundle, target, runOnMain) -> {
          onAcceptClicked(eventBundle, target, runOnMain);
        }));
    mainThreadCalls.put("UiStateMenu.CANCEL_CLICKED", (CallbackInvoker)((eventBundle, target, runOnMain) -> {
          onCancelClicked(eventBundle, target, runOnMain);
        }));
    mainThreadCalls.put("UiStateMenu.CLOSE_CLICKED", (CallbackInvoker)((eventBundle, target, runOnMain) -> {
          onCloseClicked(eventBundle, target, runOnMain);
        }));
    // enterGround passes the bundle's LayerListSettings state to resetLayerList.
    mainThreadCalls.put("UiStateMenu.ENTER_GROUND", (CallbackInvoker)((eventBundle, target, runOnMain) -> {
          enterGround(eventBundle, target, runOnMain);
        }));
    mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (CallbackInvoker)((eventBundle, target, runOnMain) -> {
          leaveTool(eventBundle, target, runOnMain);
        }));
  }
}
