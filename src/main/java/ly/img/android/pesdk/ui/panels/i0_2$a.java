package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread task that calls setPipetteColor on the panel.
 */
class i0_2$a extends ThreadUtils.RunOnMainTask {
  final ColorOptionToolPanel panel;

  i0_2$a(ColorOptionToolPanel o) {
    this.panel = o;
  }

  @Override
  public void run() {
    panel.setPipetteColor();
  }
}
