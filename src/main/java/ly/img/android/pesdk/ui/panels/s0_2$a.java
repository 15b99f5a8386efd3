package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import sj.h_2;

/**
 * Posted by the init call for the history group. Holds panel and bundle so A gets the HistoryState
 * from d.
 */
class s0_2$a extends ThreadUtils.f_2 {
    final FrameOptionToolPanel val$i;
    final h_2 val$j;

    s0_2$a(FrameOptionToolPanel frameOptionToolPanel, h_2 eventBundle) {
        this.val$i = frameOptionToolPanel;
        this.val$j = eventBundle;
    }

    @Override
    public void run() {
        this.val$i.A((HistoryState) this.val$j.d(HistoryState.class));
    }
}
