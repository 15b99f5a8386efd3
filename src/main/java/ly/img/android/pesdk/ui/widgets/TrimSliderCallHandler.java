/*
 * Routes video events to a TrimSlider received as the untyped caller. A presentation-time change
 * only asks for a redraw, while a change to the video list or the video start time asks for
 * refreshFrames. These three invokers fill the main-thread map, and the other two maps stay empty.
 * The init invoker examines a whole bundle and posts a PresentationTimeTask or a
 * TrimSliderRefreshTask through ThreadUtils.runOnMainThread. The maps and the init invoker are
 * static and shared by every instance.
 */
package ly.img.android.pesdk.ui.widgets;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Maps the state events the {@link TrimSlider} listens to onto its methods.
 */
public class TrimSliderCallHandler implements CallbackRegistry {

	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> synchronyCalls;
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> mainThreadCalls;
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> workerThreadCalls;
	private static CallbackRegistry.CallbackInvoker initCall;

	static {
		mainThreadCalls = new TreeMap<>();
		workerThreadCalls = new TreeMap<>();
		synchronyCalls = new TreeMap<>();

		mainThreadCalls.put(
			"VideoCompositionSettings.VIDEO_LIST_CHANGED",
			TrimSliderCallHandler::onVideoListChanged
		);
		mainThreadCalls.put(
			"VideoCompositionSettings.VIDEO_START_TIME",
			TrimSliderCallHandler::onVideoStartTimeChanged
		);
		mainThreadCalls.put(
			"VideoState.PRESENTATION_TIME",
			TrimSliderCallHandler::onPresentationTimeChanged
		);

		initCall = TrimSliderCallHandler::dispatchTrimSliderCalls;
	}

	private static void onVideoListChanged(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((TrimSlider) caller).refreshFrames();
	}

	private static void onVideoStartTimeChanged(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((TrimSlider) caller).refreshFrames();
	}

	private static void onPresentationTimeChanged(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((TrimSlider) caller).redraw();
	}

	/**
	 * A bundle with a presentation-time event and a list change posts the redraw task before the
	 * refresh task; list and start-time changes together post a single refresh.
	 */
	private static void dispatchTrimSliderCalls(EventBundle eventBundle, final Object caller, boolean isWorkerThread) {
		final TrimSlider trimSlider = (TrimSlider) caller;

		if (eventBundle.hasEvent("VideoState.PRESENTATION_TIME")) {
			ThreadUtils.runOnMainThread(new PresentationTimeTask(trimSlider));
		}

		if (eventBundle.hasEvent("VideoCompositionSettings.VIDEO_LIST_CHANGED") || eventBundle.hasEvent("VideoCompositionSettings.VIDEO_START_TIME")) {
			ThreadUtils.runOnMainThread(new TrimSliderRefreshTask(trimSlider));
		}
	}

	@Override
	public Map<String, CallbackRegistry.CallbackInvoker> getSynchronyCalls() {
		return synchronyCalls;
	}

	@Override
	public Map<String, CallbackRegistry.CallbackInvoker> getMainThreadCalls() {
		return mainThreadCalls;
	}

	@Override
	public Map<String, CallbackRegistry.CallbackInvoker> getWorkerThreadCalls() {
		// Returns the shared, empty static map itself.
		return workerThreadCalls;
	}

	@Override
	public CallbackRegistry.CallbackInvoker getInitCall() {
		return initCall;
	}
}
