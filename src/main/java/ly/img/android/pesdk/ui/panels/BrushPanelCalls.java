/*
 * Routes named editor events to a BrushToolPanel. Each map entry binds an event name to a static
 * handler that casts the target object to the panel and calls one panel method. The getters hand
 * out a synchronous map, a main-thread map, an empty worker map and an init call. initPanel checks
 * a bundle for the same events and posts main-thread refreshes through small task classes. On both
 * paths the layer-touch-end event only schedules layerTouchEndCall with a delay of 30, so
 * saveLocalState runs later.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

public class BrushPanelCalls implements CallbackRegistry {

    /**
     * Delayed target for scheduleCall; the stroke that ended becomes one history step.
     */
    private static final EventBundle.Handler layerTouchEndCall = BrushPanelCalls::onMenuUpdate;
    private static final TreeMap synchronyCallMap;
    private static final TreeMap mainThreadCallMap;
    private static final TreeMap workerThreadCallMap;
    private static CallbackInvoker initCallback;

    static {
        // The touch-end handler is the only synchronous entry, and it does no panel work itself.
        TreeMap calls = new TreeMap();
        calls.put("EditorShowState.LAYER_TOUCH_END", (CallbackInvoker) BrushPanelCalls::onLayerTouchEnd);
        synchronyCallMap = calls;

        // Undo, redo and history-created share one body, as do layer list and selected layer, so
        // either event of a pair gives the same refresh.
        TreeMap calls2 = new TreeMap();
        calls2.put("BrushSettings.COLOR", (CallbackInvoker) BrushPanelCalls::onColorChanged);
        calls2.put("HistoryState.HISTORY_CREATED", (CallbackInvoker) BrushPanelCalls::onHistoryCreated);
        calls2.put("HistoryState.REDO", (CallbackInvoker) BrushPanelCalls::onRedo);
        calls2.put("HistoryState.UNDO", (CallbackInvoker) BrushPanelCalls::onUndo);
        calls2.put("LayerListSettings.LAYER_LIST", (CallbackInvoker) BrushPanelCalls::onLayerListChanged);
        calls2.put("LayerListSettings.SELECTED_LAYER", (CallbackInvoker) BrushPanelCalls::onSelectedLayerChanged);
        calls2.put("UiStateMenu.TOOL_STACK_CHANGED", (CallbackInvoker) BrushPanelCalls::onToolStackChanged);
        mainThreadCallMap = calls2;

        workerThreadCallMap = new TreeMap();
        // Not final, but assigned only here and returned by getInitCall.
        initCallback = BrushPanelCalls::initPanel;
    }

    /**
     * Handler form without the flag; obj is the panel that scheduleCall was given.
     */
    private static void onMenuUpdate(EventBundle bundle, Object obj) {
        ((BrushToolPanel) obj).saveLocalState();
    }

    private static void onToolStackChanged(EventBundle bundle, Object obj, boolean z) {
        ((BrushToolPanel) obj).onToolMenuChanged((UiStateMenu) bundle.getState(UiStateMenu.class));
    }

    /**
     * Defers the history step with a delay of 30 instead of running it during synchronous
     * dispatch.
     */
    private static void onLayerTouchEnd(EventBundle bundle, Object obj, boolean z) {
        bundle.scheduleCall(30, (BrushToolPanel) obj, layerTouchEndCall);
    }

    private static void onColorChanged(EventBundle bundle, Object obj, boolean z) {
        ((BrushToolPanel) obj).updateColorOption();
    }

    private static void onHistoryCreated(EventBundle bundle, Object obj, boolean z) {
        ((BrushToolPanel) obj).updateHistoryOptions((HistoryState) bundle.getState(HistoryState.class));
    }

    private static void onRedo(EventBundle bundle, Object obj, boolean z) {
        ((BrushToolPanel) obj).updateHistoryOptions((HistoryState) bundle.getState(HistoryState.class));
    }

    private static void onUndo(EventBundle bundle, Object obj, boolean z) {
        ((BrushToolPanel) obj).updateHistoryOptions((HistoryState) bundle.getState(HistoryState.class));
    }

    private static void onLayerListChanged(EventBundle bundle, Object obj, boolean z) {
        ((BrushToolPanel) obj).updateLayerOptions();
    }

    private static void onSelectedLayerChanged(EventBundle bundle, Object obj, boolean z) {
        ((BrushToolPanel) obj).updateLayerOptions();
    }

    /**
     * Every event checked here also has a map entry; a new entry that must also apply at init
     * needs its own check here.
     */
    private static void initPanel(EventBundle bundle, Object obj, boolean z) {
        BrushToolPanel brushToolPanel = (BrushToolPanel) obj;

        // Each check groups events with the same refresh, so a bundle holding both LAYER_LIST and
        // SELECTED_LAYER posts one BrushLayerListTask, not two.
        if (bundle.hasEvent("LayerListSettings.LAYER_LIST") || bundle.hasEvent("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new BrushLayerListTask(brushToolPanel));
        }

        if (bundle.hasEvent("HistoryState.UNDO") || bundle.hasEvent("HistoryState.REDO") || bundle.hasEvent("HistoryState.HISTORY_CREATED")) {
            // The bundle goes into the task, so HistoryState is read when the task runs, not now.
            ThreadUtils.runOnMainThread(new BrushHistoryTask(brushToolPanel, bundle));
        }

        if (bundle.hasEvent("EditorShowState.LAYER_TOUCH_END")) {
            // Same delay and target as onLayerTouchEnd, so touch end is handled alike on both
            // paths.
            bundle.scheduleCall(30, brushToolPanel, layerTouchEndCall);
        }

        if (bundle.hasEvent("BrushSettings.COLOR")) {
            ThreadUtils.runOnMainThread(new BrushColorTask(brushToolPanel));
        }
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
