/*
 * A main-thread task that passes the EditorShowState from its held event bundle to the brush
 * layer's onWorldTransformationChanged; the state is read when the task runs, not when it is
 * created.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

class TransformationTask extends ThreadUtils.RunOnMainTask {
  final EventBundle eventBundle;
  final BrushLayer brushLayer;

  TransformationTask(BrushLayer _this, EventBundle eventBundle) {
    brushLayer = _this;
    this.eventBundle = eventBundle;
  }

  @Override
  public void run() {
    brushLayer.onWorldTransformationChanged(eventBundle.getState(EditorShowState.class));
  }
}
