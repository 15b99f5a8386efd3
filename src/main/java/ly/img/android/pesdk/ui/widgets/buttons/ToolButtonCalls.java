/*
 * Routes the tool stack change event to a ToolButton on the main thread: the event name maps to an
 * invoker that casts the caller to ToolButton and passes it the UiStateMenu read from the event
 * bundle. The init call runs that same handler when the bundle already holds the event. The
 * synchrony and worker-thread maps stay empty.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Maps the tool stack events the {@link ToolButton}s (accept, cancel, save and close) listen to onto their methods.
 */
public class ToolButtonCalls implements CallbackRegistry {
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> synchronyCalls;
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> mainThreadCalls;
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> workerThreadCalls;
	private static CallbackRegistry.CallbackInvoker initCall;

	static {
		synchronyCalls = new TreeMap<>();
		mainThreadCalls = new TreeMap<>();
		workerThreadCalls = new TreeMap<>();
		// The key is the same string dispatchButtonCalls checks, so both the event path and the
		// init path reach onToolStackChanged.
		mainThreadCalls.put(
			"UiStateMenu.TOOL_STACK_CHANGED",
			ToolButtonCalls::onToolStackChanged
		);
		initCall = ToolButtonCalls::dispatchButtonCalls;
	}

	/**
	 * The cast throws ClassCastException for any caller that is not a ToolButton.
	 */
	private static void onToolStackChanged(EventBundle eventBundle, Object caller, boolean isCatchUp) {
		((ToolButton) caller).onToolStackChanged(eventBundle.getState(UiStateMenu.class));
	}

	/**
	 * A button shown after the stack changed catches up on the tool on top.
	 */
	private static void dispatchButtonCalls(EventBundle eventBundle, Object caller, boolean isCatchUp) {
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
