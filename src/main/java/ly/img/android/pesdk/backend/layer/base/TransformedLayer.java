package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Rect;

import geometry.Matrix2;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.PooledTouchEvent;

/**
 * A layer that follows the world transformation of the editor. To add your own view interactions to the
 * transformation you might extend this class.
 */
@SuppressWarnings("unused")
public abstract class TransformedLayer extends LayerBase {
  /**
   * Taken from the matrix pool. updateWorldTransform overwrites it in place, so the reference
   * never changes.
   */
  protected Matrix2 worldTransform = Matrix2.obtain();
  /**
   * Always spans the whole view from 0,0 to w,h, and is reset on every size change.
   */
  protected Rect imageBounds = new Rect();

  /**
   * Create a new instance of an TransformedLayer
   *
   * @param stateHandler reference to the current state
   */
  public TransformedLayer(StateHandler stateHandler) {
    super(stateHandler);
    // These layers draw UI, so the UI pass must include them.
    setWillDrawUi(true);
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public void onActivated() {
    super.onActivated();
    // Redraws so the change in selection state shows.
    invalidate();
  }

  @Override
  public void onDeactivated() {
    super.onDeactivated();
    invalidate();
  }

  /**
   * No touch handling here; subclasses add their own.
   */
  @Override
  public void onMotionEvent(PooledTouchEvent touchEvent) {
  }

  @Override
  public void onSizeChanged(int w, int h) {
    super.onSizeChanged(w, h);
    imageBounds.set(0, 0, w, h);
  }


  /**
   * This method will be called when the transformation for image size was applied.
   *
   * @param stateModel The state model were the transformation could be accessed by.
   */
  protected void updateWorldTransform(EditorShowState stateModel) {
    // The display matrix is copied and then recycled. Keep no reference to displayTransform after
    // the recycle, because the pool may hand it out again.
    Matrix2 displayTransform = stateModel.displayTransformation();
    worldTransform.set(displayTransform);
    displayTransform.recycle();
    postInvalidateUi();
  }

  /**
   * Only requests a UI redraw. It does not re-read the world transform.
   */
  public void invalidate() {
    postInvalidateUi();
  }
}
