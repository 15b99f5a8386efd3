/*
 * Runnable for ThreadUtils.runOnMainThread that refreshes the brush panel's color option by
 * calling updateColorOption.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class BrushColorTask extends ThreadUtils.RunOnMainTask {
    final BrushToolPanel panel;

    BrushColorTask(BrushToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateColorOption();
    }
}
