/*
 * Main-thread task, posted for layer list or selection changes, that refreshes the ObviLix option
 * panel by calling updateStateOptions.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class ObviLixLayerListTask extends ThreadUtils.RunOnMainTask {
    final ObviLixOptionToolPanel panel;

    ObviLixLayerListTask(ObviLixOptionToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateStateOptions();
    }
}
