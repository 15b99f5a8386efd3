package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Rect;

import ly.img.android.pesdk.utils.PooledTouchEvent;

/**
 * The layer callback list for views. These methods will be called if the events happened on the screen.
 */
@SuppressWarnings("unused")
public interface LayerCallbacks {

  /**
   * Called when the element has been added to the screen view.
   */
  boolean onAttached();

  /**
   * Called when the element has been detached from the screen view.
   */
  boolean onDetached();

  /**
   * Called when the size of the view changes.
   */
  void onSizeChanged(int width, int height);

  /**
   * Called when screen touch event occurs.
   */
  void onMotionEvent(PooledTouchEvent touchEvent);

  /**
   * Check if this element is selectable.
   *
   * @return true if this element is selectable
   */
  boolean isSelectable();

  /**
   * Called when this element is selected.
   */
  void onActivated();

  /**
   * Called when this element is deselected.
   */
  void onDeactivated();

  /**
   * Will be called if a click event happened on this view.
   *
   * @return true if responded otherwise false
   */
  boolean doRespondOnClick(PooledTouchEvent touchEvent);

  /**
   * Returns if this layer ui touch operations are relative to the size of the crop.
   *
   * @return With true this layers ui will be relative to crop layer.
   */
  boolean isRelativeToCrop();


  /**
   * Passes the layer the rectangle of the image.
   */
  void setImageRect(Rect imageRect);
}
