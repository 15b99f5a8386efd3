/*
 * Main-thread task that refreshes the brush panel's layer options by calling updateLayerOptions
 * when run.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class BrushLayerListTask extends ThreadUtils.RunOnMainTask {
    final BrushToolPanel panel;

    BrushLayerListTask(BrushToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateLayerOptions();
    }
}
