/*
 * Main-thread task that refreshes the trim panel's toggle by calling updateToggleState when run.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class VideoTrimVideoTask extends ThreadUtils.RunOnMainTask {
    final VideoTrimToolPanel panel;

    VideoTrimVideoTask(VideoTrimToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateToggleState();
    }
}
