package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread task posted by EditorActivityCalls.dispatchInit that calls showNextTool on the held
 * EditorActivity.
 */
class ImageRectRunnable extends ThreadUtils.RunOnMainTask {
  final EditorActivity activity;
  ImageRectRunnable(EditorActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.showNextTool();
  }
}
