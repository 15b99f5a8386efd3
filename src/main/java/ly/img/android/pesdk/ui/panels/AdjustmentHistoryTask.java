/*
 * Main-thread task that refreshes the adjustment panel's quick options from the HistoryState in
 * its held bundle, fetched when run rather than when constructed.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

class AdjustmentHistoryTask extends ThreadUtils.RunOnMainTask {
  final AdjustmentToolPanel panel;

  final EventBundle bundle;

  AdjustmentHistoryTask(AdjustmentToolPanel panel,EventBundle bundle) {
    this.panel = panel;
    this.bundle=bundle;
  }

  @Override
  public void run() {
    panel.updateQuickOptionStates((HistoryState) bundle.getState(HistoryState.class));
  }
}
