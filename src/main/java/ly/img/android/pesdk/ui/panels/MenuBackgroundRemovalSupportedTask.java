package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Posted by the init call for IS_SUPPORTED. It calls activatePanel.
 */
class MenuBackgroundRemovalSupportedTask extends ThreadUtils.RunOnMainTask {
    final MenuToolPanel val$i;

    MenuBackgroundRemovalSupportedTask(MenuToolPanel menuToolPanel) {
        this.val$i = menuToolPanel;
    }

    @Override
    public void run() {
        this.val$i.activatePanel();
    }
}
