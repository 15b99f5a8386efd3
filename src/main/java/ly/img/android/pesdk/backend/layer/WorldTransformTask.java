/*
 * Main-thread task that forwards a bundle's EditorShowState to an ObviLixStickerRenderer's
 * onWorldTransformationChanged. The state is fetched from the kept bundle when run executes, not
 * at construction.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

class WorldTransformTask extends ThreadUtils.RunOnMainTask {


    final ObviLixStickerRenderer layer;
    final EventBundle bundle;

    WorldTransformTask(ObviLixStickerRenderer layer, EventBundle bundle) {
        this.layer = layer;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        EditorShowState editorShowState = (EditorShowState) bundle.getState(EditorShowState.class);

        layer.onWorldTransformationChanged(editorShowState);
    }
}
