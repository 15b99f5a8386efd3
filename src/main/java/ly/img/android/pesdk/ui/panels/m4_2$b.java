package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread task that calls z for presentation time or trim time events.
 */
class m4_2$b extends ThreadUtils.RunOnMainTask {
  final VideoCompositionToolPanel panel;
  m4_2$b(VideoCompositionToolPanel o) {
    this.panel = o;
  }

  @Override
  public void run() {
    panel.updateTimeLabels();
  }
}
