package ly.img.android.pesdk.ui.model.state;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import events.EventBundle;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;

/**
 * Maps the layer events the {@link UiStateMenu} listens to onto its methods: selecting a layer
 * opens the tool of that layer, and clearing the selection goes back to ground, unless another
 * tool was opened since the selection changed.
 */
public class UiStateMenuEventAccessor implements CallbackRegistry {
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> synchronyCalls;
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> mainThreadCalls;
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> workerThreadCalls;

	static {
		synchronyCalls = new TreeMap<>();
		mainThreadCalls = new TreeMap<>();
		workerThreadCalls = new TreeMap<>();
		synchronyCalls.put(
			"LayerListSettings.SELECTED_LAYER",
			UiStateMenuEventAccessor::onSelectionChanging
		);
		mainThreadCalls.put(
			"LayerListSettings.SELECTED_LAYER",
			UiStateMenuEventAccessor::onSelectedLayerChanged
		);
	}

	private static void onSelectionChanging(EventBundle eventBundle, Object caller, boolean isCatchUp) {
		UiStateMenu menu = (UiStateMenu) caller;
		menu.selectionToolEntry = menu.getCurrentToolEntry();
	}

	private static void onSelectedLayerChanged(EventBundle eventBundle, Object caller, boolean isCatchUp) {
		UiStateMenu menu = (UiStateMenu) caller;
		if (menu.selectionToolEntry == menu.getCurrentToolEntry()) {
			menu.openLayerTool(eventBundle.getState(LayerListSettings.class));
		}
	}

	@Override
	public Map<String, CallbackInvoker> getSynchronyCalls() {
		return synchronyCalls;
	}

	@Override
	public Map<String, CallbackInvoker> getMainThreadCalls() {
		return mainThreadCalls;
	}

	@Override
	public Map<String, CallbackInvoker> getWorkerThreadCalls() {
		return workerThreadCalls;
	}

	/**
	 * None: a selection made before the menu existed opens no tool.
	 */
	@Override
	public CallbackInvoker getInitCall() {
		return null;
	}
}
