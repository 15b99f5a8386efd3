/*
 * A task that, when run, passes the bundle's HistoryState to the panel's onMenuChanged.
 * onAnyStateChanged posts it to the main thread after history or video play events.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

class MenuChangedRunnable extends ThreadUtils.RunOnMainTask {
    final SpriteDurationToolPanel panel;
    final EventBundle bundle;

    MenuChangedRunnable(SpriteDurationToolPanel panel, EventBundle bundle) {
        this.panel = panel;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        this.panel.onMenuChanged((HistoryState) this.bundle.getState(HistoryState.class));
    }
}
