package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

/**
 * Posted by the init call for the history group. Holds panel and bundle so updateItemStates gets
 * the HistoryState from getState.
 */
class FrameOptionHistoryTask extends ThreadUtils.RunOnMainTask {
    final FrameOptionToolPanel val$i;
    final EventBundle val$j;

    FrameOptionHistoryTask(FrameOptionToolPanel frameOptionToolPanel, EventBundle eventBundle) {
        this.val$i = frameOptionToolPanel;
        this.val$j = eventBundle;
    }

    @Override
    public void run() {
        this.val$i.updateItemStates((HistoryState) this.val$j.getState(HistoryState.class));
    }
}
