package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread task from dispatchInit that calls checkVideoLength on the activity once the source
 * is ready.
 */
class SourceReadyRunnable extends ThreadUtils.RunOnMainTask {
  final EditorActivity activity;
  SourceReadyRunnable(EditorActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.checkVideoLength();
  }
}
