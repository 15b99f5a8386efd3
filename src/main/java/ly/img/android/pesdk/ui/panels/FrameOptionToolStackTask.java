/*
 * Main-thread runnable posted by the init call for TOOL_STACK_CHANGED. It passes 30, the panel and
 * FrameOptionToolPanelCalls.a to scheduleCall on the bundle it holds, as r does.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

class FrameOptionToolStackTask extends ThreadUtils.RunOnMainTask {
    final EventBundle val$i;
    final FrameOptionToolPanel val$j;

    FrameOptionToolStackTask(EventBundle eventBundle, FrameOptionToolPanel frameOptionToolPanel) {
        this.val$i = eventBundle;
        this.val$j = frameOptionToolPanel;
    }

    @Override
    public void run() {
        this.val$i.scheduleCall(30, this.val$j, FrameOptionToolPanelCalls.a);
    }
}
