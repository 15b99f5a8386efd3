package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread task that calls setSelection after the design or the selected layer changed.
 */
class ObviLixLayoutSelectionTask extends ThreadUtils.RunOnMainTask {
  final ObviLixLayoutToolPanel panel;

  ObviLixLayoutSelectionTask(ObviLixLayoutToolPanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    panel.setSelection();
  }
}
