/*
 * Holds a panel and a sticker so that running the task calls applySticker; StickerToolPanel queues
 * it through ThreadUtils.runOnMainThread after an image is picked.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.utils.ThreadUtils;

class ApplyStickerTask extends ThreadUtils.RunOnMainTask {
    final StickerToolPanel panel;
    final ImageStickerAsset sticker;

    ApplyStickerTask(StickerToolPanel panel, ImageStickerAsset sticker) {
        this.panel = panel;
        this.sticker = sticker;
    }

    @Override
    public void run() {
        panel.applySticker(sticker);
    }
}
