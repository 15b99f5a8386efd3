package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread task posted by EditorActivityCalls.dispatchInit that closes the held EditorActivity
 * when a background export starts.
 */
class BackgroundExportRunnable extends ThreadUtils.RunOnMainTask {
  final EditorActivity activity;
  BackgroundExportRunnable(EditorActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.closeEditor();
  }
}
