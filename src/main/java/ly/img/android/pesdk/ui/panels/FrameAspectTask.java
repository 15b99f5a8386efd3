package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

/**
 * Main-thread runnable for ASPECT. It passes the TransformSettings from getState to
 * onAspectChanged, as FrameToolPanelCalls.c does.
 */
class FrameAspectTask extends ThreadUtils.RunOnMainTask {
    final FrameToolPanel val$i;
    final EventBundle val$j;

    FrameAspectTask(FrameToolPanel frameToolPanel,
           EventBundle eventBundle) {
        this.val$i = frameToolPanel;
        this.val$j = eventBundle;
    }

    @Override
    public void run() {
        this.val$i.onAspectChanged((TransformSettings) this.val$j.getState(TransformSettings.class));
    }
}
