package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Posted by TrimSliderCallHandler on presentation-time changes; running it asks the trim slider to
 * redraw.
 */
class PresentationTimeTask extends ThreadUtils.RunOnMainTask {
	final TrimSlider trimSlider;

	PresentationTimeTask(TrimSlider trimSlider) {
		this.trimSlider = trimSlider;
	}

	@Override
	public void run() {
		this.trimSlider.redraw();
	}
}
