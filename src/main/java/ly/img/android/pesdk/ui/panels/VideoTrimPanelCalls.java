/*
 * Connects video and trim events to a VideoTrimToolPanel. Six main-thread entries refresh the trim
 * slider, the time labels or the toggle, while the synchronous and worker maps are empty.
 * initPanel repeats the label and toggle refreshes when the bundle carries their events, posting
 * one task per group through ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackRegistry;
import events.EventBundle;

public class VideoTrimPanelCalls implements CallbackRegistry {

    /**
     * Created empty at declaration, and nothing here adds to it.
     */
    private static final TreeMap synchronyCallMap = new TreeMap();
    private static final TreeMap mainThreadCallMap;
    private static final TreeMap workerThreadCallMap;
    private static CallbackInvoker initCallback;

    static {
        TreeMap calls = new TreeMap();
        // Source info resets the trim slider. The trim and presentation time events share
        // updateTimeLabels, and start and stop share updateToggleState.
        calls.put("LoadState.SOURCE_INFO", (CallbackInvoker) VideoTrimPanelCalls::onSourceInfoLoaded);
        calls.put("TrimSettings.END_TIME", (CallbackInvoker) VideoTrimPanelCalls::onEndTimeChanged);
        calls.put("TrimSettings.START_TIME", (CallbackInvoker) VideoTrimPanelCalls::onStartTimeChanged);
        calls.put("VideoState.PRESENTATION_TIME", (CallbackInvoker) VideoTrimPanelCalls::onPresentationTimeChanged);
        calls.put("VideoState.VIDEO_START", (CallbackInvoker) VideoTrimPanelCalls::onVideoStartChanged);
        calls.put("VideoState.VIDEO_STOP", (CallbackInvoker) VideoTrimPanelCalls::onVideoStopChanged);
        mainThreadCallMap = calls;
        workerThreadCallMap = new TreeMap();
        initCallback = VideoTrimPanelCalls::initPanel;
    }

    private static void onSourceInfoLoaded(EventBundle bundle, Object obj, boolean z) {
        ((VideoTrimToolPanel) obj).resetTrimSlider();
    }

    private static void onEndTimeChanged(EventBundle bundle, Object obj, boolean z) {
        ((VideoTrimToolPanel) obj).updateTimeLabels();
    }

    private static void onStartTimeChanged(EventBundle bundle, Object obj, boolean z) {
        ((VideoTrimToolPanel) obj).updateTimeLabels();
    }

    private static void onPresentationTimeChanged(EventBundle bundle, Object obj, boolean z) {
        ((VideoTrimToolPanel) obj).updateTimeLabels();
    }

    private static void onVideoStartChanged(EventBundle bundle, Object obj, boolean z) {
        ((VideoTrimToolPanel) obj).updateToggleState();
    }

    private static void onVideoStopChanged(EventBundle bundle, Object obj, boolean z) {
        ((VideoTrimToolPanel) obj).updateToggleState();
    }

    /**
     * LoadState.SOURCE_INFO has no check here, so resetTrimSlider is reached only from the
     * main-thread map.
     */
    private static void initPanel(EventBundle bundle, Object obj, boolean z) {
        VideoTrimToolPanel videoTrimToolPanel = (VideoTrimToolPanel) obj;

        if (bundle.hasEvent("VideoState.VIDEO_START") || bundle.hasEvent("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new VideoTrimVideoTask(videoTrimToolPanel));
        }

        // One VideoTrimTimeTask covers all three time events; a bundle with both START_TIME and
        // END_TIME posts it once.
        if (bundle.hasEvent("VideoState.PRESENTATION_TIME") || bundle.hasEvent("TrimSettings.START_TIME") || bundle.hasEvent("TrimSettings.END_TIME")) {
            ThreadUtils.runOnMainThread(new VideoTrimTimeTask(videoTrimToolPanel));
        }
    }

    @Override
    public CallbackInvoker getInitCall() {
        return initCallback;
    }

    @Override
    public Map getMainThreadCalls() {
        return mainThreadCallMap;
    }

    @Override
    public Map getSynchronyCalls() {
        return synchronyCallMap;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return workerThreadCallMap;
    }
}
