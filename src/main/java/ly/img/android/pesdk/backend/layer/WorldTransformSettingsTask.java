/*
 * Main-thread task that forwards a bundle's EditorShowState to a TextLayerRenderer. It keeps the
 * bundle and reads the state only when run executes, not when the task is built.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

class WorldTransformSettingsTask extends ThreadUtils.RunOnMainTask {


    final TextLayerRenderer layer;
    final EventBundle bundle;

    WorldTransformSettingsTask(TextLayerRenderer layer, EventBundle bundle) {
        this.layer = layer;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        EditorShowState editorShowState = (EditorShowState) bundle.getState(EditorShowState.class);

        layer.onWorldTransformationChanged(editorShowState);
    }
}
