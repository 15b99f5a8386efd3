/*
 * Routes editor state events to a StickerOptionToolPanel. A static block maps each event name to a
 * handler that casts the receiver to the panel and calls one or two of its update methods. The
 * maps and the init call are static, so every instance shares them, and the CallbackRegistry
 * getters hand them out. The init call checks which state events are already in the bundle and
 * posts a single main-thread task that applies the matching updates in a fixed order.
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
 * Event callbacks for {@link StickerOptionToolPanel}. All handlers run on the main thread; the
 * synchrony and worker maps are empty.
 */
public class StickerOptionToolPanelCalls implements CallbackRegistry {

    /**
     * TreeMap keeps its keys, the event names, in string order.
     */
    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap mainThreadCalls = new TreeMap();
    private static final TreeMap workerThreadCalls = new TreeMap();
    private static final CallbackRegistry.CallbackInvoker initCall;

    static {
        // Each key joins a state class and an event with a dot; handlers receive the bundle, the
        // panel as a plain Object, and a boolean that none of them reads.
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (CallbackRegistry.CallbackInvoker) StickerOptionToolPanelCalls::onToolStackChanged);
        mainThreadCalls.put("EditorShowState.LAYER_TOUCH_END", (CallbackRegistry.CallbackInvoker) StickerOptionToolPanelCalls::onLayerTouchEnd);
        // Creating, undoing and redoing history all share one handler, which reads HistoryState
        // from the bundle.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallbackRegistry.CallbackInvoker) StickerOptionToolPanelCalls::onHistoryChanged);
        mainThreadCalls.put("HistoryState.UNDO", (CallbackRegistry.CallbackInvoker) StickerOptionToolPanelCalls::onHistoryChanged);
        mainThreadCalls.put("HistoryState.REDO", (CallbackRegistry.CallbackInvoker) StickerOptionToolPanelCalls::onHistoryChanged);
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", (CallbackRegistry.CallbackInvoker) StickerOptionToolPanelCalls::onLayerListChanged);
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (CallbackRegistry.CallbackInvoker) StickerOptionToolPanelCalls::onSelectedLayerChanged);
        mainThreadCalls.put("ImageStickerLayerSettings.CONFIG", (CallbackRegistry.CallbackInvoker) StickerOptionToolPanelCalls::onConfigChanged);
        // A colour filter change only refreshes the option values; it does not reload the panel.
        mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.COLOR_FILTER", (CallbackRegistry.CallbackInvoker) StickerOptionToolPanelCalls::onColorChanged);
        mainThreadCalls.put("ImageStickerLayerSettings.REMOVE_BACKGROUND", (CallbackRegistry.CallbackInvoker) StickerOptionToolPanelCalls::onRemoveBackgroundChanged);
        // Both support events lead to the same toggle, and the handler does not tell the panel
        // which of the two arrived.
        mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED", (CallbackRegistry.CallbackInvoker) StickerOptionToolPanelCalls::onBgRemovalSupportChanged);
        mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED", (CallbackRegistry.CallbackInvoker) StickerOptionToolPanelCalls::onBgRemovalSupportChanged);

        initCall = StickerOptionToolPanelCalls::initPanel;
    }

    /**
     * The UiStateMenu taken from the bundle decides the visibility of the quick options.
     */
    private static void onToolStackChanged(EventBundle bundle, Object obj, boolean z) {
        ((StickerOptionToolPanel) obj).updateQuickOptionVisibility((UiStateMenu) bundle.getState(UiStateMenu.class));
    }

    /**
     * A sticker moved or turned by touch is saved while this panel is the current tool.
     */
    private static void onLayerTouchEnd(EventBundle bundle, Object obj, boolean z) {
        ((StickerOptionToolPanel) obj).saveIfMenuActive((UiStateMenu) bundle.getState(UiStateMenu.class));
    }

    /**
     * Hands the panel the current HistoryState from the bundle.
     */
    private static void onHistoryChanged(EventBundle bundle, Object obj, boolean z) {
        ((StickerOptionToolPanel) obj).updateQuickOptionsFromHistory((HistoryState) bundle.getState(HistoryState.class));
    }

    private static void onLayerListChanged(EventBundle bundle, Object obj, boolean z) {
        ((StickerOptionToolPanel) obj).updateQuickLayerLock();
    }

    /**
     * Another selected sticker: the panel shows its options.
     */
    private static void onSelectedLayerChanged(EventBundle bundle, Object obj, boolean z) {
        // A change of selection does the reload of onConfigChanged and the lock update of
        // onLayerListChanged, in that order.
        StickerOptionToolPanel panel = (StickerOptionToolPanel) obj;
        panel.reloadPanel();
        panel.updateQuickLayerLock();
    }

    private static void onConfigChanged(EventBundle bundle, Object obj, boolean z) {
        ((StickerOptionToolPanel) obj).reloadPanel();
    }

    private static void onColorChanged(EventBundle bundle, Object obj, boolean z) {
        ((StickerOptionToolPanel) obj).refreshOptionValues();
    }

    private static void onRemoveBackgroundChanged(EventBundle bundle, Object obj, boolean z) {
        ((StickerOptionToolPanel) obj).updateTemporaryItem();
    }

    private static void onBgRemovalSupportChanged(EventBundle bundle, Object obj, boolean z) {
        ((StickerOptionToolPanel) obj).toggleTemporaryOptions();
    }

    /**
     * Replays the states already in the bundle on the main thread; the tool stack and the touch
     * end are not replayed, they are moments, not states.
     */
    private static void initPanel(EventBundle bundle, Object obj, boolean z) {
        final StickerOptionToolPanel panel = (StickerOptionToolPanel) obj;
        // The flags are computed before posting, so the task works from the events the bundle held
        // at this call.
        final boolean history = bundle.hasEvent("HistoryState.UNDO") || bundle.hasEvent("HistoryState.REDO")
            || bundle.hasEvent("HistoryState.HISTORY_CREATED");
        final boolean layer = bundle.hasEvent("LayerListSettings.LAYER_LIST") || bundle.hasEvent("LayerListSettings.SELECTED_LAYER");
        final boolean color = bundle.hasEvent("ImageStickerLayerSettings.SpriteLayer.COLOR_FILTER");
        final boolean removeBackground = bundle.hasEvent("ImageStickerLayerSettings.REMOVE_BACKGROUND");
        final boolean bgRemovalSupport = bundle.hasEvent("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED")
            || bundle.hasEvent("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED");
        // HistoryState is fetched only when a history event is present; otherwise it stays null
        // and is never used, because the task reads it only under the history flag.
        final HistoryState historyState = history ? (HistoryState) bundle.getState(HistoryState.class) : null;
        // Nothing is posted when all five flags are false, for example when the bundle holds only
        // the tool stack event.
        if (history || layer || color || removeBackground || bgRemovalSupport) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunOnMainTask() {
                @Override
                public void run() {
                    // Replay order: history, then layer lock, then option values, then temporary
                    // item, then temporary options.
                    if (history) {
                        panel.updateQuickOptionsFromHistory(historyState);
                    }
                    if (layer) {
                        panel.updateQuickLayerLock();
                    }
                    if (color) {
                        panel.refreshOptionValues();
                    }
                    if (removeBackground) {
                        panel.updateTemporaryItem();
                    }
                    if (bgRemovalSupport) {
                        panel.toggleTemporaryOptions();
                    }
                }
            });
        }
    }

    /**
     * The getters return the static fields themselves, so every instance gets the same maps.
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
