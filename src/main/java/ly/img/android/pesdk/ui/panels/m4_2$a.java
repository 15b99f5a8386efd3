package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import eventbus.EventBundle;

/**
 * Main-thread task for onInit. It calls onMenuChanged with the bundle's HistoryState, read when
 * run.
 */
class m4_2$a extends ThreadUtils.f_2 {
  final VideoCompositionToolPanel panel;

  final EventBundle bundle;

  m4_2$a(VideoCompositionToolPanel panel,EventBundle bundle) {
    this.panel = panel;
    this.bundle=bundle;
  }

  @Override
  public void run() {
    panel.onMenuChanged((HistoryState) bundle.getStateModel(HistoryState.class));
  }
}
