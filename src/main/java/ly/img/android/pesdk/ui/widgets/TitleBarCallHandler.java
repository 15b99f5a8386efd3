/*
 * Routes menu events to an ImgLyTitleBar received as the untyped caller. ENTER_TOOL leads to
 * onToolEnter, while LEAVE_TOOL and LEAVE_AND_REVERT_TOOL both lead to onToolLeave, so the title
 * bar cannot tell a revert from a plain leave. These three invokers fill the main-thread map. The
 * init invoker examines a whole bundle and posts an EnterToolTask or a LeaveToolTask through
 * ThreadUtils.runOnMainThread. The maps and the init invoker are static and shared.
 */
package ly.img.android.pesdk.ui.widgets;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Maps the menu events the {@link ImgLyTitleBar} listens to onto its methods.
 */
public class TitleBarCallHandler implements CallbackRegistry {

	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> synchronyCalls;
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> mainThreadCalls;
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> workerThreadCalls;
	private static CallbackRegistry.CallbackInvoker initCall;

	static {
		mainThreadCalls = new TreeMap<>();
		workerThreadCalls = new TreeMap<>();
		synchronyCalls = new TreeMap<>();

		mainThreadCalls.put(
			"UiStateMenu.ENTER_TOOL",
			TitleBarCallHandler::onEnterTool
		);
		mainThreadCalls.put(
			"UiStateMenu.LEAVE_AND_REVERT_TOOL",
			TitleBarCallHandler::onLeaveAndRevertTool
		);
		mainThreadCalls.put(
			"UiStateMenu.LEAVE_TOOL",
			TitleBarCallHandler::onLeaveTool
		);

		initCall = TitleBarCallHandler::dispatchTitleBarCalls;
	}

	private static void onEnterTool(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((ImgLyTitleBar) caller).onToolEnter();
	}

	private static void onLeaveAndRevertTool(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((ImgLyTitleBar) caller).onToolLeave();
	}

	private static void onLeaveTool(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((ImgLyTitleBar) caller).onToolLeave();
	}

	/**
	 * If a bundle holds both an enter and a leave event, the enter task is posted first; both
	 * leave events together post only one LeaveToolTask.
	 */
	private static void dispatchTitleBarCalls(EventBundle eventBundle, final Object caller, boolean isWorkerThread) {
		final ImgLyTitleBar imgLyTitleBar = (ImgLyTitleBar) caller;

		if (eventBundle.hasEvent("UiStateMenu.ENTER_TOOL")) {
			ThreadUtils.runOnMainThread(new EnterToolTask(imgLyTitleBar));
		}

		if (eventBundle.hasEvent("UiStateMenu.LEAVE_TOOL") || eventBundle.hasEvent("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
			ThreadUtils.runOnMainThread(new LeaveToolTask(imgLyTitleBar));
		}
	}

	@Override
	public Map<String, CallbackRegistry.CallbackInvoker> getSynchronyCalls() {
		return synchronyCalls;
	}

	@Override
	public Map<String, CallbackRegistry.CallbackInvoker> getMainThreadCalls() {
		// Returns the shared static map, not a copy.
		return mainThreadCalls;
	}

	@Override
	public Map<String, CallbackRegistry.CallbackInvoker> getWorkerThreadCalls() {
		return workerThreadCalls;
	}

	@Override
	public CallbackRegistry.CallbackInvoker getInitCall() {
		return initCall;
	}
}
