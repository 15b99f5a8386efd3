/*
 * Holds a GlLayerBase and an EventBundle captured by WorldTransformationCalls' init call, so that,
 * when run on the main thread, the layer gets the bundle's EditorShowState through
 * onWorldTransformationChanged.
 */
package ly.img.android.pesdk.backend.layer.base;

import events.EventBundle;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

class MainThreadTransformationTask extends ThreadUtils.RunOnMainTask {
  final GlLayerBase val$layer;
  final EventBundle val$bundle;

  MainThreadTransformationTask(GlLayerBase layer, EventBundle bundle) {
    this.val$layer = layer;
    this.val$bundle = bundle;
  }

  @Override
  public void run() {
    this.val$layer.onWorldTransformationChanged((EditorShowState) this.val$bundle.getState(EditorShowState.class));
  }
}
