/*
 * Main-thread task calling refreshCropState on its CropLayer, posted by RotationLayer's init call
 * for ASPECT events.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

class AspectUpdateTask extends ThreadUtils.RunOnMainTask {


    final CropLayer layer;

    AspectUpdateTask(CropLayer layer) {
        this.layer = layer;
    }

    @Override
    public void run() {
        layer.refreshCropState();
    }
}
