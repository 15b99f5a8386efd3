/*
 * Main-thread task that refreshes the trim panel's time labels by calling updateTimeLabels when
 * run.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class VideoTrimTimeTask extends ThreadUtils.RunOnMainTask {
    final VideoTrimToolPanel panel;

    VideoTrimTimeTask(VideoTrimToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateTimeLabels();
    }
}
