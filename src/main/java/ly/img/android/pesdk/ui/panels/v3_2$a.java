package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Posted by the init call for HORIZONTAL_FLIP. It calls updateSliderFromSettings.
 */
class v3_2$a extends ThreadUtils.RunOnMainTask {
    final TransformToolPanel val$i;

    v3_2$a(TransformToolPanel transformToolPanel) {
        this.val$i = transformToolPanel;
    }

    @Override
    public void run() {
        this.val$i.updateSliderFromSettings();
    }
}
