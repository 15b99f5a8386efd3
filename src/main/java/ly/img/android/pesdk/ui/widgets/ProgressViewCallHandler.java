/*
 * Routes progress events to a ProgressView received as the untyped caller. Export and loading
 * start and finish all lead to onProgressStateChanged, and export progress leads to
 * onExportProgress, each given the bundle's ProgressState. These five invokers fill the
 * main-thread map, and the synchrony and worker maps stay empty. The init invoker checks a whole
 * bundle and posts ProgressStateTask and ExportProgressTask through ThreadUtils.runOnMainThread
 * instead of calling the view itself. All maps and the init invoker are static and shared by every
 * instance.
 */
package ly.img.android.pesdk.ui.widgets;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Maps the progress events the {@link ProgressView} listens to onto its methods.
 */
public class ProgressViewCallHandler implements CallbackRegistry {

	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> synchronyCalls;
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> mainThreadCalls;
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> workerThreadCalls;
	private static CallbackRegistry.CallbackInvoker initCall;

	static {
		synchronyCalls = new TreeMap<>();
		mainThreadCalls = new TreeMap<>();
		workerThreadCalls = new TreeMap<>();

		mainThreadCalls.put(
			"ProgressState.EXPORT_FINISH",
			ProgressViewCallHandler::onExportFinish
		);
		mainThreadCalls.put(
			"ProgressState.EXPORT_PROGRESS",
			ProgressViewCallHandler::onExportProgress
		);
		mainThreadCalls.put(
			"ProgressState.EXPORT_START",
			ProgressViewCallHandler::onExportStart
		);
		mainThreadCalls.put(
			"ProgressState.LOADING_FINISH",
			ProgressViewCallHandler::onLoadingFinish
		);
		mainThreadCalls.put(
			"ProgressState.LOADING_START",
			ProgressViewCallHandler::onLoadingStart
		);

		initCall = ProgressViewCallHandler::dispatchProgressViewCalls;
	}

	/**
	 * Same target as the other start and finish invokers, so the view gets no separate signal of
	 * which of the four events fired.
	 */
	private static void onExportFinish(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((ProgressView) caller).onProgressStateChanged(eventBundle.getState(ProgressState.class));
	}

	private static void onExportProgress(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((ProgressView) caller).onExportProgress(eventBundle.getState(ProgressState.class));
	}

	private static void onExportStart(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((ProgressView) caller).onProgressStateChanged(eventBundle.getState(ProgressState.class));
	}

	private static void onLoadingFinish(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((ProgressView) caller).onProgressStateChanged(eventBundle.getState(ProgressState.class));
	}

	private static void onLoadingStart(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((ProgressView) caller).onProgressStateChanged(eventBundle.getState(ProgressState.class));
	}


	/**
	 * Any mix of the four start and finish events posts a single ProgressStateTask. For example, a
	 * bundle with EXPORT_START and EXPORT_PROGRESS posts ProgressStateTask and then
	 * ExportProgressTask.
	 */
	private static void dispatchProgressViewCalls(EventBundle eventBundle,
												  Object caller,
												  boolean isWorkerThread) {
		final ProgressView progressView = (ProgressView) caller;

		if (eventBundle.hasEvent("ProgressState.EXPORT_START")
			|| eventBundle.hasEvent("ProgressState.EXPORT_FINISH")
			|| eventBundle.hasEvent("ProgressState.LOADING_START")
			|| eventBundle.hasEvent("ProgressState.LOADING_FINISH")) {
			ThreadUtils.runOnMainThread(new ProgressStateTask(progressView, eventBundle));
		}

		// Checked separately from the state events, so a progress event is still delivered when a
		// state event shares the bundle.
		if (eventBundle.hasEvent("ProgressState.EXPORT_PROGRESS")) {
			ThreadUtils.runOnMainThread(new ExportProgressTask(progressView, eventBundle));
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
