/*
 * Main-thread task that schedules the shared toolStackCall on its bundle for its panel with 30, so
 * updateVisibility runs through the bundle's scheduler rather than directly.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

class LegacyObviLixToolStackTask extends ThreadUtils.RunOnMainTask {
  final EventBundle bundle;

  final LegacyObviLixOptionToolPanel panel;

  LegacyObviLixToolStackTask(EventBundle bundle,LegacyObviLixOptionToolPanel panel) {
    this.bundle = bundle;

    this.panel = panel;
  }

  @Override
  public void run() {
    bundle.scheduleCall(30,panel,LegacyObviLixOptionToolPanelCalls.toolStackCall);
  }
}
