package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Posted by the init call for either layer event. It calls updateLayerItems once.
 */
class FrameOptionLayerListTask extends ThreadUtils.RunOnMainTask {
    final FrameOptionToolPanel val$i;

    FrameOptionLayerListTask(FrameOptionToolPanel frameOptionToolPanel) {
        this.val$i = frameOptionToolPanel;
    }

    @Override
    public void run() {
        this.val$i.updateLayerItems();
    }
}
