/*
 * Main-thread task that holds a trim panel and, when run, only asks it to refresh its time labels.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class PanelUpdateRunnable extends ThreadUtils.RunOnMainTask {
    final VideoCompositionTrimToolPanel panel;

    PanelUpdateRunnable(VideoCompositionTrimToolPanel panel) {
        super();
        this.panel = panel;
    }

    public void run() {
        this.panel.updateTimeLabels();
    }
}
