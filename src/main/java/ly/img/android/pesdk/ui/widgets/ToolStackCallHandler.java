/*
 * Routes the tool-stack change event to a ToolContainer received as the untyped caller, passing
 * the bundle's UiStateMenu to onToolStackChanged. The single invoker lives in the main-thread map.
 * The init invoker posts a ToolStackUpdateTask through ThreadUtils.runOnMainThread when a bundle
 * carries the event. The maps and the init invoker are static and shared by every instance.
 */
package ly.img.android.pesdk.ui.widgets;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Maps the tool stack events the {@link ToolContainer} listens to onto its methods.
 */
public class ToolStackCallHandler implements CallbackRegistry {

	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> synchronyCalls;
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> mainThreadCalls;
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> workerThreadCalls;
	private static CallbackRegistry.CallbackInvoker initCall;

	static {
		synchronyCalls = new TreeMap<>();
		mainThreadCalls = new TreeMap<>();
		workerThreadCalls = new TreeMap<>();

		mainThreadCalls.put(
			"UiStateMenu.TOOL_STACK_CHANGED",
			ToolStackCallHandler::onToolStackChanged
		);

		initCall = ToolStackCallHandler::dispatchToolStackCalls;
	}

	private static void onToolStackChanged(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		ToolContainer toolContainer = (ToolContainer) caller;
		// When called with isWorkerThread set to true, the invoker does nothing, so the container
		// is updated only from calls not flagged as worker-thread calls.
		if (isWorkerThread) {
			return;
		}
		toolContainer.onToolStackChanged(eventBundle.getState(UiStateMenu.class));
	}

	private static void dispatchToolStackCalls(EventBundle eventBundle, final Object caller, boolean isWorkerThread) {
		final ToolContainer toolContainer = (ToolContainer) caller;

		// Unlike the direct invoker, this path does not look at isWorkerThread; the posted task
		// runs the update whatever the flag is.
		if (eventBundle.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
			ThreadUtils.runOnMainThread(new ToolStackUpdateTask(toolContainer, eventBundle));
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
