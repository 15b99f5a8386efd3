package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Posted by the init call for ASPECT. It calls updateSelectedItem.
 */
class TransformAspectTask extends ThreadUtils.RunOnMainTask {
    final TransformToolPanel val$i;

    TransformAspectTask(TransformToolPanel transformToolPanel) {
        this.val$i = transformToolPanel;
    }

    @Override
    public void run() {
        this.val$i.updateSelectedItem();
    }
}
