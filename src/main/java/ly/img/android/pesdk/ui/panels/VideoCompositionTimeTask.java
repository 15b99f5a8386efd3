/*
 * Main-thread task that calls updateTimeLabels on the held VideoCompositionToolPanel, taking no
 * state from any bundle.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class VideoCompositionTimeTask extends ThreadUtils.RunOnMainTask {
  final VideoCompositionToolPanel panel;
  VideoCompositionTimeTask(VideoCompositionToolPanel o) {
    this.panel = o;
  }

  @Override
  public void run() {
    panel.updateTimeLabels();
  }
}
