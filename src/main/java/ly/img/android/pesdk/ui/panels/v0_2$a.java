package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

/**
 * Main-thread runnable for ASPECT. It passes the TransformSettings from getState to
 * onAspectChanged, as v0_2.c does.
 */
class v0_2$a extends ThreadUtils.RunOnMainTask {
    final FrameToolPanel val$i;
    final EventBundle val$j;

    v0_2$a(FrameToolPanel frameToolPanel,
           EventBundle eventBundle) {
        this.val$i = frameToolPanel;
        this.val$j = eventBundle;
    }

    @Override
    public void run() {
        this.val$i.onAspectChanged((TransformSettings) this.val$j.getState(TransformSettings.class));
    }
}
