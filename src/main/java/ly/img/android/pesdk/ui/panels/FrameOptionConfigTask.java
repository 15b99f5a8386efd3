/*
 * Main-thread runnable posted by the init call for FRAME_CONFIG; it calls refresh on the panel it
 * holds, as handler l does.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class FrameOptionConfigTask extends ThreadUtils.RunOnMainTask {
    final FrameOptionToolPanel val$i;

    FrameOptionConfigTask(FrameOptionToolPanel frameOptionToolPanel) {
        this.val$i = frameOptionToolPanel;
    }

    @Override
    public void run() {
        this.val$i.refresh();
    }
}
