package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Posted by the init call for IS_SUPPORTED. It calls activatePanel.
 */
class v1_2$a extends ThreadUtils.RunOnMainTask {
    final MenuToolPanel val$i;

    v1_2$a(MenuToolPanel menuToolPanel) {
        this.val$i = menuToolPanel;
    }

    @Override
    public void run() {
        this.val$i.activatePanel();
    }
}
