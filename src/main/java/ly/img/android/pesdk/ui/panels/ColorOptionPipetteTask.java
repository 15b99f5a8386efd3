/*
 * Main-thread task that calls setPipetteColor on the held ColorOptionToolPanel, posted for pipette
 * color events.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class ColorOptionPipetteTask extends ThreadUtils.RunOnMainTask {
  final ColorOptionToolPanel panel;

  ColorOptionPipetteTask(ColorOptionToolPanel o) {
    this.panel = o;
  }

  @Override
  public void run() {
    panel.setPipetteColor();
  }
}
