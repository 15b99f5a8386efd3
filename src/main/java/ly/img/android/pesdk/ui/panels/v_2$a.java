package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import sj.h_2;

/**
 * Runnable posted by the init call. It passes the HistoryState from d to onMenuChanged, as the six
 * handlers in b do.
 */
class v_2$a extends ThreadUtils.f_2 {
    final AudioOverlayOptionsToolPanel val$i;
    final h_2 val$j;

    v_2$a(AudioOverlayOptionsToolPanel audioOverlayOptionsToolPanel,
          h_2 eventBundle) {
        this.val$i = audioOverlayOptionsToolPanel;
        this.val$j = eventBundle;
    }

    @Override
    public void run() {
        this.val$i.onMenuChanged((HistoryState) this.val$j
                .d(HistoryState.class));
    }
}
