package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Posted by the init call for IS_UNSUPPORTED. It calls deactivatePanel.
 */
class MenuBackgroundRemovalUnsupportedTask extends ThreadUtils.RunOnMainTask {
    final MenuToolPanel val$i;

    MenuBackgroundRemovalUnsupportedTask(MenuToolPanel menuToolPanel) {
        this.val$i = menuToolPanel;
    }

    @Override
    public void run() {
        this.val$i.deactivatePanel();
    }
}
