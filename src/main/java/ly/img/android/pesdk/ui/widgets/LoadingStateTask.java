package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

/**
 * Posted by ExportProgressCallHandler for loading start or finish; when run it looks up
 * ProgressState in the stored bundle and passes it to the editor root view's
 * onLoadingStateChanged.
 */
class LoadingStateTask extends ThreadUtils.RunOnMainTask {
	final EditorRootView editorRootView;
	private EventBundle eventBundle;

	LoadingStateTask(EditorRootView editorRootView, EventBundle eventBundle) {
		this.editorRootView = editorRootView;
		this.eventBundle = eventBundle;
	}

	@Override
	public void run() {
		ProgressState progressState = eventBundle.getState(ProgressState.class);
		this.editorRootView.onLoadingStateChanged(progressState);
	}
}
