/*
 * Main-thread task that, when run, reads HistoryState from the bundle it holds and hands it to the
 * ObviLix option panel's updateUndoRedoOptions.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

class ObviLixHistoryTask extends ThreadUtils.RunOnMainTask {
    final ObviLixOptionToolPanel panel;
    final EventBundle eventBundle;

    ObviLixHistoryTask(ObviLixOptionToolPanel panel, EventBundle eventBundle) {
        this.panel = panel;
        this.eventBundle = eventBundle;
    }

    @Override
    public void run() {
        panel.updateUndoRedoOptions((HistoryState) eventBundle.getState(HistoryState.class));
    }
}
