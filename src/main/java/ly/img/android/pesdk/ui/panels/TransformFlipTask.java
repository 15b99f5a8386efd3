package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Posted by the init call for HORIZONTAL_FLIP. It calls updateSliderFromSettings.
 */
class TransformFlipTask extends ThreadUtils.RunOnMainTask {
    final TransformToolPanel val$i;

    TransformFlipTask(TransformToolPanel transformToolPanel) {
        this.val$i = transformToolPanel;
    }

    @Override
    public void run() {
        this.val$i.updateSliderFromSettings();
    }
}
