package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Posted by TitleBarCallHandler for both leave events; when run it invokes onToolLeave on the
 * title bar given at construction.
 */
class LeaveToolTask extends ThreadUtils.RunOnMainTask {
	final ImgLyTitleBar imgLyTitleBar;

	LeaveToolTask(ImgLyTitleBar imgLyTitleBar) {
		this.imgLyTitleBar = imgLyTitleBar;
	}

	@Override
	public void run() {
		this.imgLyTitleBar.onToolLeave();
	}
}
