package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import sj.h_2;

/**
 * Main-thread runnable for ASPECT. It passes the TransformSettings from d to z, as v0_2.c does.
 */
class v0_2$a extends ThreadUtils.f_2 {
    final FrameToolPanel val$i;
    final h_2 val$j;

    v0_2$a(FrameToolPanel frameToolPanel,
           h_2 eventBundle) {
        this.val$i = frameToolPanel;
        this.val$j = eventBundle;
    }

    @Override
    public void run() {
        this.val$i.z((TransformSettings) this.val$j.d(TransformSettings.class));
    }
}
