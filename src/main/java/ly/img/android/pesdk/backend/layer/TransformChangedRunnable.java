/*
 * Main-thread task that forwards EditorShowState to a WorldTransformListener. It keeps the bundle
 * rather than the state, so the state is fetched only when run executes, not when the task is
 * posted.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventBundle;

class TransformChangedRunnable extends ThreadUtils.RunOnMainTask {
  final WorldTransformListener stateChangeObject;
  final EventBundle stateEvent;

  TransformChangedRunnable(WorldTransformListener worldTransformListener, EventBundle stateEvent) {
    this.stateChangeObject = worldTransformListener;
    this.stateEvent = stateEvent;
  }

  @Override
  public void run() {
    stateChangeObject.onWorldTransformationChanged(stateEvent.getState(EditorShowState.class));
  }
}
