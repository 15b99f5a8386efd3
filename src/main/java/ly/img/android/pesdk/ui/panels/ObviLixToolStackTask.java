/*
 * Main-thread task that schedules ObviLixPanelCalls.toolStackCall on its bundle with a delay of
 * 30, so the panel's visibility update runs later, not inside run.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

class ObviLixToolStackTask extends ThreadUtils.RunOnMainTask {
    final EventBundle eventBundle;
    final ObviLixOptionToolPanel panel;

    ObviLixToolStackTask(EventBundle eventBundle, ObviLixOptionToolPanel panel) {
        this.eventBundle = eventBundle;
        this.panel = panel;
    }

    @Override
    public void run() {
        eventBundle.scheduleCall(30, panel, ObviLixPanelCalls.toolStackCall);
    }
}
