package ly.img.android.pesdk.ui.model.state;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Maps the tool stack events the {@link UiState} listens to onto its methods: the title follows
 * the tool on top of the stack.
 */
public class UiStateEventAccessor implements CallbackRegistry {
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> synchronyCalls;
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> mainThreadCalls;
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> workerThreadCalls;
	private static CallbackRegistry.CallbackInvoker initCall;

	static {
		synchronyCalls = new TreeMap<>();
		mainThreadCalls = new TreeMap<>();
		workerThreadCalls = new TreeMap<>();
		synchronyCalls.put(
			"UiStateMenu.TOOL_STACK_CHANGED",
			UiStateEventAccessor::onToolStackChanged
		);
		initCall = UiStateEventAccessor::dispatchUiStateCalls;
	}

	private static void onToolStackChanged(EventBundle eventBundle, Object caller, boolean isCatchUp) {
		((UiState) caller).setMenuState(eventBundle.getState(UiStateMenu.class));
	}

	/**
	 * A UiState created after the stack changed catches up on the tool on top.
	 */
	private static void dispatchUiStateCalls(EventBundle eventBundle, Object caller, boolean isCatchUp) {
		if (eventBundle.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
			onToolStackChanged(eventBundle, caller, isCatchUp);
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

	@Override
	public CallbackInvoker getInitCall() {
		return initCall;
	}
}
