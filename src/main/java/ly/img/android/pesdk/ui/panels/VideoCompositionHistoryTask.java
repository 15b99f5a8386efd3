/*
 * Main-thread task that passes the HistoryState from its held bundle to the panel's onMenuChanged.
 * The state is fetched when the task runs, not when it is built.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

class VideoCompositionHistoryTask extends ThreadUtils.RunOnMainTask {
  final VideoCompositionToolPanel panel;

  final EventBundle bundle;

  VideoCompositionHistoryTask(VideoCompositionToolPanel panel,EventBundle bundle) {
    this.panel = panel;
    this.bundle=bundle;
  }

  @Override
  public void run() {
    panel.onMenuChanged((HistoryState) bundle.getState(HistoryState.class));
  }
}
