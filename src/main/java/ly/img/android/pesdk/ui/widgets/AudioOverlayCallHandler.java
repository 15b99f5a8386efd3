/*
 * Connects named state events to an AudioPlayWindowSliderView passed in as the untyped caller.
 * Three events are registered in the synchrony map, and each invoker casts the caller and calls
 * onTimeChanged or onOverlaySelected; the main-thread and worker-thread maps stay empty. The init
 * invoker inspects a whole EventBundle and calls the same view methods directly for whichever of
 * those events it contains. All three maps and the init invoker are static, so every instance
 * hands out the same objects.
 */
package ly.img.android.pesdk.ui.widgets;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import events.EventBundle;

/**
 * Maps the state events the {@link AudioPlayWindowSliderView} listens to onto its methods.
 */
public class AudioOverlayCallHandler implements CallbackRegistry {

	/**
	 * Keyed by event name; as a TreeMap it keeps those keys in sorted order.
	 */
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> synchronyCalls;
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> mainThreadCalls;
	private static final TreeMap<String, CallbackRegistry.CallbackInvoker> workerThreadCalls;
	private static CallbackRegistry.CallbackInvoker initCall;

	static {
		synchronyCalls = new TreeMap<>();
		mainThreadCalls = new TreeMap<>();
		workerThreadCalls = new TreeMap<>();

		synchronyCalls.put(
			"AudioOverlaySettings.AUDIO_OVERLAY_SELECTED",
			AudioOverlayCallHandler::onAudioOverlaySelected
		);
		synchronyCalls.put(
			"AudioOverlaySettings.START_TIME",
			AudioOverlayCallHandler::onAudioOverlayStartTime
		);
		synchronyCalls.put(
			"VideoState.PRESENTATION_TIME",
			AudioOverlayCallHandler::onPresentationTimeChanged
		);

		initCall = AudioOverlayCallHandler::dispatchAudioOverlayCalls;
	}

	private static void onAudioOverlaySelected(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((AudioPlayWindowSliderView) caller).onOverlaySelected();
	}

	private static void onAudioOverlayStartTime(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((AudioPlayWindowSliderView) caller).onTimeChanged();
	}

	private static void onPresentationTimeChanged(EventBundle eventBundle, Object caller, boolean isWorkerThread) {
		((AudioPlayWindowSliderView) caller).onTimeChanged();
	}

	/**
	 * Both time events lead to a single onTimeChanged call, so a bundle holding START_TIME and
	 * PRESENTATION_TIME refreshes the time once, and before any overlay selection is handled.
	 */
	private static void dispatchAudioOverlayCalls(EventBundle eventBundle, final Object caller, boolean isWorkerThread) {
		final AudioPlayWindowSliderView trimSlider = (AudioPlayWindowSliderView) caller;

		if (eventBundle.hasEvent("VideoState.PRESENTATION_TIME") || eventBundle.hasEvent("AudioOverlaySettings.START_TIME")) {
			trimSlider.onTimeChanged();
		}

		if (eventBundle.hasEvent("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED")) {
			trimSlider.onOverlaySelected();
		}
	}

	@Override
	public Map<String, CallbackInvoker> getSynchronyCalls() {
		// Returns the shared static map itself, so changes made through it affect every instance.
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
