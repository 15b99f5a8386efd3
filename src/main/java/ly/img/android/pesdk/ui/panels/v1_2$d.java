package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * A single runnable for the seven-event group. It calls refreshItemStates.
 */
class v1_2$d extends ThreadUtils.RunOnMainTask {
    final MenuToolPanel val$i;

    v1_2$d(MenuToolPanel menuToolPanel) {
        this.val$i = menuToolPanel;
    }

    @Override
    public void run() {
        this.val$i.refreshItemStates();
    }
}
