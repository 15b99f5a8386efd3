/*
 * Routes progress events to an EditorRootView received as the untyped caller. Export start and
 * finish reach onExportStateChanged, and loading start and finish reach onLoadingStateChanged,
 * each given the bundle's ProgressState. These four invokers sit in the main-thread map, while the
 * synchrony and worker maps stay empty. The init invoker instead wraps the view and bundle in an
 * ExportStateTask or a LoadingStateTask and hands it to ThreadUtils.runOnMainThread. The maps and
 * the init invoker are static and shared by every instance.
 */
package ly.img.android.pesdk.ui.widgets;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Maps the progress events the {@link EditorRootView} listens to onto its methods.
 */
public class ExportProgressCallHandler implements CallbackRegistry {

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
			ExportProgressCallHandler::onExportFinish
		);
		mainThreadCalls.put(
			"ProgressState.EXPORT_START",
			ExportProgressCallHandler::onExportStart
		);
		mainThreadCalls.put(
			"ProgressState.LOADING_FINISH",
			ExportProgressCallHandler::onLoadingFinish
		);
		mainThreadCalls.put(
			"ProgressState.LOADING_START",
			ExportProgressCallHandler::onLoadingStart
		);

		initCall = ExportProgressCallHandler::dispatchProgressCalls;
	}

	private static void onExportFinish(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((EditorRootView) caller).onExportStateChanged(eventBundle.getState(ProgressState.class));
	}

	private static void onExportStart(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((EditorRootView) caller).onExportStateChanged(eventBundle.getState(ProgressState.class));
	}

	private static void onLoadingFinish(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((EditorRootView) caller).onLoadingStateChanged(eventBundle.getState(ProgressState.class));
	}

	private static void onLoadingStart(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((EditorRootView) caller).onLoadingStateChanged(eventBundle.getState(ProgressState.class));
	}


	/**
	 * A bundle with both EXPORT_START and EXPORT_FINISH posts only one ExportStateTask; a bundle
	 * with both export and loading events posts the export task first, then the loading task.
	 */
	private static void dispatchProgressCalls(EventBundle eventBundle,
											  final Object caller,
											  boolean isWorkerThread) {
		final EditorRootView editorRootView = (EditorRootView) caller;

		if (eventBundle.hasEvent("ProgressState.EXPORT_START") || eventBundle.hasEvent("ProgressState.EXPORT_FINISH")) {
			// The task keeps the bundle and reads ProgressState only when it runs, not when it is
			// posted.
			ThreadUtils.runOnMainThread(new ExportStateTask(editorRootView, eventBundle));
		}

		if (eventBundle.hasEvent("ProgressState.LOADING_START") || eventBundle.hasEvent("ProgressState.LOADING_FINISH")) {
			ThreadUtils.runOnMainThread(new LoadingStateTask(editorRootView, eventBundle));
		}
	}

	@Override
	public Map<String, CallbackInvoker> getSynchronyCalls() {
		return synchronyCalls;
	}

	@Override
	public Map<String, CallbackInvoker> getMainThreadCalls() {
		// Hands out the static map itself rather than a copy.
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
