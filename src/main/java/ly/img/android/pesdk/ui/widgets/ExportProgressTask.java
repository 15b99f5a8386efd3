package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

/**
 * Deferred call posted by ProgressViewCallHandler; when run it reads ProgressState from the stored
 * bundle and passes it to the view's onExportProgress, so the lookup happens at run time, not at
 * construction.
 */
class ExportProgressTask extends ThreadUtils.RunOnMainTask {
	final ProgressView progressView;
	private final EventBundle eventBundle;

	ExportProgressTask(ProgressView progressView, EventBundle eventBundle) {
		this.progressView = progressView;
		this.eventBundle = eventBundle;
	}

	@Override
	public void run() {
		this.progressView.onExportProgress(eventBundle.getState(ProgressState.class));
	}

}
