package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread task that calls applySeekMode on the panel after a color adjustment revert.
 */
class AdjustmentRevertTask extends ThreadUtils.RunOnMainTask {
  final AdjustmentToolPanel panel;
  AdjustmentRevertTask(AdjustmentToolPanel o) {
    this.panel = o;
  }

  @Override
  public void run() {
    panel.applySeekMode();
  }
}
