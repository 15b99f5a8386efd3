package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Posted by TrimSliderCallHandler on video list or start-time changes; running it calls
 * refreshFrames on the slider.
 */
class TrimSliderRefreshTask extends ThreadUtils.RunOnMainTask {
	final TrimSlider trimSlider;

	TrimSliderRefreshTask(TrimSlider trimSlider) {
		this.trimSlider = trimSlider;
	}

	@Override
	public void run() {
		this.trimSlider.refreshFrames();
	}
}
