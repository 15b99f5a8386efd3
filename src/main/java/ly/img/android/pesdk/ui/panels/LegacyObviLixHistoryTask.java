package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

/**
 * Main-thread task for history events. It calls updateUndoRedoOptions with the bundle's HistoryState, fetched when
 * run.
 */
class LegacyObviLixHistoryTask extends ThreadUtils.RunOnMainTask {
  final LegacyObviLixOptionToolPanel panel;

  final EventBundle bundle;

  LegacyObviLixHistoryTask(LegacyObviLixOptionToolPanel panel,EventBundle bundle) {
    this.panel = panel;
    this.bundle=bundle;
  }

  @Override
  public void run() {
    panel.updateUndoRedoOptions((HistoryState) bundle.getState(HistoryState.class));
  }
}
