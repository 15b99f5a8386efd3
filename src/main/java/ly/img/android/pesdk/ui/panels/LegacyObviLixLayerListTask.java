package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread task that calls updateStateOptions after layer list or selection changes.
 */
class LegacyObviLixLayerListTask extends ThreadUtils.RunOnMainTask {
  final LegacyObviLixOptionToolPanel panel;
  LegacyObviLixLayerListTask(LegacyObviLixOptionToolPanel o) {
    this.panel = o;
  }

  @Override
  public void run() {
    panel.updateStateOptions();
  }
}
