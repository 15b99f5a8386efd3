/*
 * Main-thread task that stops a FocusLayer's fade, posted when replaying radius or position
 * events.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

class FocusRadiusRunnable extends ThreadUtils.RunOnMainTask {
  final FocusLayer layer;

  FocusRadiusRunnable(FocusLayer layer) {
    this.layer = layer;
  }

  @Override
  public void run() {
    layer.stopFade();
  }
}
