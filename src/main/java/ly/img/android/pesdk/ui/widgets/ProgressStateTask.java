package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

/**
 * Posted by ProgressViewCallHandler for any export or loading start or finish; when run it reads
 * ProgressState from the stored bundle and hands it to onProgressStateChanged.
 */
class ProgressStateTask extends ThreadUtils.RunOnMainTask {
	final ProgressView progressView;
	private final EventBundle eventBundle;

	ProgressStateTask(ProgressView progressView, EventBundle eventBundle) {
		this.progressView = progressView;
		this.eventBundle = eventBundle;
	}

	@Override
	public void run() {
		progressView.onProgressStateChanged(eventBundle.getState(ProgressState.class));
	}
}
