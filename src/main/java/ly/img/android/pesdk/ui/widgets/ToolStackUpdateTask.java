package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

/**
 * Posted by ToolStackCallHandler; when run it reads UiStateMenu from the stored bundle and passes
 * it to the container's onToolStackChanged, so the lookup happens at run time.
 */
class ToolStackUpdateTask extends ThreadUtils.RunOnMainTask {
	final ToolContainer toolContainer;
	private EventBundle eventBundle;

	ToolStackUpdateTask(ToolContainer toolContainer, EventBundle eventBundle) {
		this.toolContainer = toolContainer;
		this.eventBundle = eventBundle;
	}

	@Override
	public void run() {
		this.toolContainer.onToolStackChanged(eventBundle.getState(UiStateMenu.class));
	}
}
