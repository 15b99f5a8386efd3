package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

/**
 * Main-thread task for history events. It calls updateUndoRedoOptions with the bundle's HistoryState, fetched when
 * run.
 */
class i1_2$a extends ThreadUtils.RunOnMainTask {
  final LegacyObviLixOptionToolPanel panel;

  final EventBundle bundle;

  i1_2$a(LegacyObviLixOptionToolPanel panel,EventBundle bundle) {
    this.panel = panel;
    this.bundle=bundle;
  }

  @Override
  public void run() {
    panel.updateUndoRedoOptions((HistoryState) bundle.getState(HistoryState.class));
  }
}
