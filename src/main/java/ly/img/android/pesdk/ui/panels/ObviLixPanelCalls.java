/*
 * Connects editor events to an ObviLixOptionToolPanel through per-thread maps and an init call.
 * Slider refreshes from color or config changes and the touch-end scheduling sit in the
 * synchronous map. History, layer, double-tap and tool-stack events sit in the main-thread map.
 * Two Handler constants are the delayed targets of scheduleCall: layerTouchEndCall passes
 * UiStateMenu to onMenuChanged, and toolStackCall passes it to updateVisibility. initPanel covers
 * every mapped event except the double tap, calling updateSliderOption directly and posting the
 * rest through task classes.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Maps event names to handlers on a ObviLixOptionToolPanel, split by the thread they run on;
 * the worker map is empty.
 */
public class ObviLixPanelCalls implements CallbackRegistry {

    private static final EventBundle.Handler layerTouchEndCall = ObviLixPanelCalls::onTouchEndUpdate;
    /**
     * Package-private because ObviLixToolStackTask schedules it.
     */
    static final EventBundle.Handler toolStackCall = ObviLixPanelCalls::onToolStackUpdate;
    private static final TreeMap synchronyCallMap;
    private static final TreeMap mainThreadCallMap;
    private static final TreeMap workerThreadCallMap;
    private static CallbackRegistry.CallbackInvoker initCallback;

    static {
        TreeMap calls = new TreeMap();
        // Slider refreshes for color and config run synchronously, not on the main thread like the
        // history and layer refreshes.
        calls.put("EditorShowState.LAYER_TOUCH_END", (CallbackRegistry.CallbackInvoker) ObviLixPanelCalls::onLayerTouchEnd);
        calls.put("ObviLixLayerSettings.COLOR", (CallbackRegistry.CallbackInvoker) ObviLixPanelCalls::onColorChanged);
        calls.put("ObviLixLayerSettings.CONFIG", (CallbackRegistry.CallbackInvoker) ObviLixPanelCalls::onConfigChanged);
        synchronyCallMap = calls;

        TreeMap calls2 = new TreeMap();
        calls2.put("EditorShowState.LAYER_DOUBLE_TAPPED", (CallbackRegistry.CallbackInvoker) ObviLixPanelCalls::onLayerDoubleTapped);
        calls2.put("HistoryState.HISTORY_CREATED", (CallbackRegistry.CallbackInvoker) ObviLixPanelCalls::onHistoryCreated);
        calls2.put("HistoryState.REDO", (CallbackRegistry.CallbackInvoker) ObviLixPanelCalls::onRedo);
        calls2.put("HistoryState.UNDO", (CallbackRegistry.CallbackInvoker) ObviLixPanelCalls::onUndo);
        calls2.put("LayerListSettings.LAYER_LIST", (CallbackRegistry.CallbackInvoker) ObviLixPanelCalls::onLayerListChanged);
        calls2.put("LayerListSettings.SELECTED_LAYER", (CallbackRegistry.CallbackInvoker) ObviLixPanelCalls::onSelectedLayerChanged);
        calls2.put("UiStateMenu.TOOL_STACK_CHANGED", (CallbackRegistry.CallbackInvoker) ObviLixPanelCalls::onToolStackChanged);
        mainThreadCallMap = calls2;

        workerThreadCallMap = new TreeMap();
        initCallback = ObviLixPanelCalls::initPanel;
    }

    /**
     * Layer list and selected layer both end in updateStateOptions.
     */
    private static void onLayerListChanged(EventBundle bundle, Object obj, boolean z) {
        ((ObviLixOptionToolPanel) obj).updateStateOptions();
    }

    /**
     * Delayed target for touch end; obj is the panel passed to scheduleCall.
     */
    private static void onTouchEndUpdate(EventBundle bundle, Object obj) {
        ((ObviLixOptionToolPanel) obj).onMenuChanged((UiStateMenu) bundle.getState(UiStateMenu.class));
    }

    private static void onToolStackUpdate(EventBundle bundle, Object obj) {
        ((ObviLixOptionToolPanel) obj).updateVisibility((UiStateMenu) bundle.getState(UiStateMenu.class));
    }

    private static void onSelectedLayerChanged(EventBundle bundle, Object obj, boolean z) {
        ((ObviLixOptionToolPanel) obj).updateStateOptions();
    }

    private static void onToolStackChanged(EventBundle bundle, Object obj, boolean z) {
        ObviLixOptionToolPanel editor = (ObviLixOptionToolPanel) obj;
        // With a true flag nothing is scheduled, and the tool-stack event has no effect here.
        if (!z) {
            bundle.scheduleCall(30, editor, toolStackCall);
        }
    }

    private static void initPanel(EventBundle bundle, Object obj, boolean z) {
        ObviLixOptionToolPanel editor = (ObviLixOptionToolPanel) obj;

        if (bundle.hasEvent("EditorShowState.LAYER_TOUCH_END")) {
            bundle.scheduleCall(30, editor, layerTouchEndCall);
        }

        if (bundle.hasEvent("ObviLixLayerSettings.CONFIG") || bundle.hasEvent("ObviLixLayerSettings.COLOR")) {
            // Called directly on the init path's own thread, not posted; a bundle with both CONFIG
            // and COLOR calls it once.
            editor.updateSliderOption();
        }

        if (bundle.hasEvent("HistoryState.UNDO") || bundle.hasEvent("HistoryState.REDO") || bundle.hasEvent("HistoryState.HISTORY_CREATED")) {
            // The task reads HistoryState from the bundle only when it runs.
            ThreadUtils.runOnMainThread(new ObviLixHistoryTask(editor, bundle));
        }

        if (bundle.hasEvent("LayerListSettings.LAYER_LIST") || bundle.hasEvent("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new ObviLixLayerListTask(editor));
        }

        // This check ignores the flag that onToolStackChanged tests, so init schedules the
        // visibility update either way.
        if (bundle.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
            // Posted rather than scheduled directly, so scheduleCall runs on the main thread, with
            // the same delay of 30 and the same target as onToolStackChanged.
            ThreadUtils.runOnMainThread(new ObviLixToolStackTask(bundle, editor));
        }
    }

    private static void onLayerTouchEnd(EventBundle bundle, Object obj, boolean z) {
        bundle.scheduleCall(30, (ObviLixOptionToolPanel) obj, layerTouchEndCall);
    }

    private static void onColorChanged(EventBundle bundle, Object obj, boolean z) {
        ((ObviLixOptionToolPanel) obj).updateSliderOption();
    }

    private static void onConfigChanged(EventBundle bundle, Object obj, boolean z) {
        ((ObviLixOptionToolPanel) obj).updateSliderOption();
    }

    /**
     * commitEndState is reached only from this entry; initPanel has no double-tap check.
     */
    private static void onLayerDoubleTapped(EventBundle bundle, Object obj, boolean z) {
        ((ObviLixOptionToolPanel) obj).commitEndState();
    }

    /**
     * Undo, redo and history-created all share this body.
     */
    private static void onHistoryCreated(EventBundle bundle, Object obj, boolean z) {
        ((ObviLixOptionToolPanel) obj).updateUndoRedoOptions((HistoryState) bundle.getState(HistoryState.class));
    }

    private static void onRedo(EventBundle bundle, Object obj, boolean z) {
        ((ObviLixOptionToolPanel) obj).updateUndoRedoOptions((HistoryState) bundle.getState(HistoryState.class));
    }

    private static void onUndo(EventBundle bundle, Object obj, boolean z) {
        ((ObviLixOptionToolPanel) obj).updateUndoRedoOptions((HistoryState) bundle.getState(HistoryState.class));
    }

    @Override
    public CallbackInvoker getInitCall() {
        return initCallback;
    }

    @Override
    public Map getMainThreadCalls() {
        return mainThreadCallMap;
    }

    @Override
    public Map getSynchronyCalls() {
        return synchronyCallMap;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return workerThreadCallMap;
    }
}
