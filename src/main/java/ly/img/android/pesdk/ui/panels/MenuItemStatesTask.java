package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * A single runnable for the seven-event group. It calls refreshItemStates.
 */
class MenuItemStatesTask extends ThreadUtils.RunOnMainTask {
    final MenuToolPanel val$i;

    MenuItemStatesTask(MenuToolPanel menuToolPanel) {
        this.val$i = menuToolPanel;
    }

    @Override
    public void run() {
        this.val$i.refreshItemStates();
    }
}
