/*
 * Carries a trim panel and an event bundle into a main-thread task; when run, it reads the
 * HistoryState from the bundle and passes it to the panel's onMenuChanged.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

class MenuChangedRunnable extends ThreadUtils.RunOnMainTask {
    final VideoCompositionTrimToolPanel panel;
    final EventBundle bundle;

    MenuChangedRunnable(VideoCompositionTrimToolPanel panel0, EventBundle eventBundle) {
        super();
        this.panel = panel0;
        this.bundle = eventBundle;
    }

    public void run() {
        this.panel.onMenuChanged((HistoryState)this.bundle.getState(HistoryState.class));
    }
}
