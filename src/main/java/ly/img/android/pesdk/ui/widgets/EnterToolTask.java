package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Deferred call that, when run, invokes onToolEnter on the title bar given at construction.
 */
class EnterToolTask extends ThreadUtils.RunOnMainTask {
	final ImgLyTitleBar imgLyTitleBar;

	EnterToolTask(ImgLyTitleBar imgLyTitleBar) {
		this.imgLyTitleBar = imgLyTitleBar;
	}

	@Override
	public void run() {
		this.imgLyTitleBar.onToolEnter();
	}
}
