/*
 * Main-thread task that restarts a FocusLayer's fade, posted by FocusCallbacks when replaying a
 * mode event.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

class FocusModeRunnable extends ThreadUtils.RunOnMainTask {
  final FocusLayer layer;

  FocusModeRunnable(FocusLayer layer) {
    this.layer = layer;
  }

  @Override
  public void run() {
    layer.restartFade();
  }
}
