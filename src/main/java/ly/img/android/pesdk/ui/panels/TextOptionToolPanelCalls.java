/*
 * Routes editor state events to a TextOptionToolPanel through static maps that every instance
 * shares. Each handler casts the receiver to the panel and forwards to one or two panel methods,
 * reading UiStateMenu or HistoryState from the bundle where the panel needs it. Several related
 * events share one handler. The init call posts at most one main-thread task, which replays the
 * state events already in the bundle.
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
 * Event callbacks for {@link TextOptionToolPanel}. All handlers run on the main thread; the
 * synchrony and worker maps are empty.
 */
public class TextOptionToolPanelCalls implements CallbackRegistry {

    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap mainThreadCalls = new TreeMap();
    private static final TreeMap workerThreadCalls = new TreeMap();
    private static final CallbackRegistry.CallbackInvoker initCall;

    static {
        // Each key joins a state class and an event with a dot; the boolean passed to handlers is
        // ignored by all of them.
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (CallbackRegistry.CallbackInvoker) TextOptionToolPanelCalls::onToolStackChanged);
        mainThreadCalls.put("TextLayerSettings.CONFIG", (CallbackRegistry.CallbackInvoker) TextOptionToolPanelCalls::onConfigChanged);
        mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", (CallbackRegistry.CallbackInvoker) TextOptionToolPanelCalls::onLayerDoubleTapped);
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallbackRegistry.CallbackInvoker) TextOptionToolPanelCalls::onHistoryChanged);
        mainThreadCalls.put("HistoryState.UNDO", (CallbackRegistry.CallbackInvoker) TextOptionToolPanelCalls::onHistoryChanged);
        mainThreadCalls.put("HistoryState.REDO", (CallbackRegistry.CallbackInvoker) TextOptionToolPanelCalls::onHistoryChanged);
        // Layer list changes, selection changes and text layer visibility changes all lead to the
        // same refresh of layer option states.
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", (CallbackRegistry.CallbackInvoker) TextOptionToolPanelCalls::onLayerChanged);
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (CallbackRegistry.CallbackInvoker) TextOptionToolPanelCalls::onLayerChanged);
        mainThreadCalls.put("TextLayerSettings.SpriteLayer.VISIBILITY", (CallbackRegistry.CallbackInvoker) TextOptionToolPanelCalls::onLayerChanged);

        initCall = TextOptionToolPanelCalls::initPanel;
    }

    private static void onToolStackChanged(EventBundle bundle, Object obj, boolean z) {
        // onMenuChanged gets the menu state first, then the quick option visibility is updated
        // from the same state.
        TextOptionToolPanel panel = (TextOptionToolPanel) obj;
        UiStateMenu menuState = (UiStateMenu) bundle.getState(UiStateMenu.class);
        panel.onMenuChanged(menuState);
        panel.updateQuickOptionVisibility(menuState);
    }

    private static void onConfigChanged(EventBundle bundle, Object obj, boolean z) {
        ((TextOptionToolPanel) obj).updateItemValues();
    }

    /**
     * A double tap on the text opens it for editing.
     */
    private static void onLayerDoubleTapped(EventBundle bundle, Object obj, boolean z) {
        ((TextOptionToolPanel) obj).saveEndStateIfAttached();
    }

    /**
     * Hands the panel the current HistoryState from the bundle for its undo and redo states.
     */
    private static void onHistoryChanged(EventBundle bundle, Object obj, boolean z) {
        ((TextOptionToolPanel) obj).updateUndoRedoStates((HistoryState) bundle.getState(HistoryState.class));
    }

    private static void onLayerChanged(EventBundle bundle, Object obj, boolean z) {
        ((TextOptionToolPanel) obj).updateLayerOptionStates();
    }

    /**
     * Replays the states already in the bundle on the main thread; the tool stack and the double
     * tap are not replayed, they are moments, not states.
     */
    private static void initPanel(EventBundle bundle, Object obj, boolean z) {
        final TextOptionToolPanel panel = (TextOptionToolPanel) obj;
        // The flags are read at call time, so the posted task works from the events the bundle
        // held then.
        final boolean config = bundle.hasEvent("TextLayerSettings.CONFIG");
        final boolean history = bundle.hasEvent("HistoryState.UNDO") || bundle.hasEvent("HistoryState.REDO")
            || bundle.hasEvent("HistoryState.HISTORY_CREATED");
        final boolean layer = bundle.hasEvent("LayerListSettings.LAYER_LIST") || bundle.hasEvent("LayerListSettings.SELECTED_LAYER")
            || bundle.hasEvent("TextLayerSettings.SpriteLayer.VISIBILITY");
        // Fetched only for a history event and used only under the history flag, so null never
        // reaches the panel.
        final HistoryState historyState = history ? (HistoryState) bundle.getState(HistoryState.class) : null;
        // A bundle holding only the tool stack or double tap events posts nothing.
        if (config || history || layer) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunOnMainTask() {
                @Override
                public void run() {
                    // Replay order: item values, then undo and redo states, then layer option
                    // states.
                    if (config) {
                        panel.updateItemValues();
                    }
                    if (history) {
                        panel.updateUndoRedoStates(historyState);
                    }
                    if (layer) {
                        panel.updateLayerOptionStates();
                    }
                }
            });
        }
    }

    /**
     * The getters return the static fields directly; the maps are not copied.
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
}
