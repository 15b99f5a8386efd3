package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread task from dispatchInit that shows the activity's error alert when the source is
 * broken or unsupported.
 */
class SourceErrorRunnable extends ThreadUtils.RunOnMainTask {
  final EditorActivity activity;
  SourceErrorRunnable(EditorActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.showErrorAlert();
  }
}
