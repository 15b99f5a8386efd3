package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

/**
 * Runnable posted by the init call. It passes the HistoryState from getState to onMenuChanged, as the six
 * handlers in b do.
 */
class AudioOverlayHistoryTask extends ThreadUtils.RunOnMainTask {
    final AudioOverlayOptionsToolPanel val$i;
    final EventBundle val$j;

    AudioOverlayHistoryTask(AudioOverlayOptionsToolPanel audioOverlayOptionsToolPanel,
          EventBundle eventBundle) {
        this.val$i = audioOverlayOptionsToolPanel;
        this.val$j = eventBundle;
    }

    @Override
    public void run() {
        this.val$i.onMenuChanged((HistoryState) this.val$j
                .getState(HistoryState.class));
    }
}
