/*
 * Main-thread task that refreshes a FocusLayer, posted by FocusCallbacks when replaying an
 * intensity event.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

class FocusIntensityRunnable extends ThreadUtils.RunOnMainTask {
  final FocusLayer layer;

  FocusIntensityRunnable(FocusLayer layer) {
    this.layer = layer;
  }

  @Override
  public void run() {
    layer.refresh();
  }
}
