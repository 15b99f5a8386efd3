package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

/**
 * Counterpart of x without the sync check. It must pass the same 30 and handler a.
 */
class v1_2$c extends ThreadUtils.RunOnMainTask {
    final EventBundle val$i;
    final MenuToolPanel val$j;

    v1_2$c(EventBundle eventBundle, MenuToolPanel menuToolPanel) {
        this.val$i = eventBundle;
        this.val$j = menuToolPanel;
    }

    @Override
    public void run() {
        this.val$i.scheduleCall(30, this.val$j, v1_2.a);
    }
}
