/*
 * Main-thread runnable posted by the init call for TOOL_STACK_CHANGED. It passes 30, the panel and
 * MenuToolPanelCalls.a to scheduleCall on the bundle it holds, as x does.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

class MenuToolStackTask extends ThreadUtils.RunOnMainTask {
    final EventBundle val$i;
    final MenuToolPanel val$j;

    MenuToolStackTask(EventBundle eventBundle, MenuToolPanel menuToolPanel) {
        this.val$i = eventBundle;
        this.val$j = menuToolPanel;
    }

    @Override
    public void run() {
        this.val$i.scheduleCall(30, this.val$j, MenuToolPanelCalls.a);
    }
}
