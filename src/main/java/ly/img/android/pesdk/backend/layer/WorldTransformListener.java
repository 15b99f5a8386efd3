package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.state.EditorShowState;

/**
 * A layer that follows the world transformation (image to screen) of the editor.
 */
public interface WorldTransformListener {
  /**
   * The world transformation of {@code showState} has changed.
   */
  void onWorldTransformationChanged(EditorShowState showState);
}
