package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas
import app.AppContext
import state.StateHandlerOwner
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.LayerView

/**
 * This is the base class for any layer, GL independent and  encapsulate the base thinks of a layer.
 */
abstract class LayerBase(override var stateHandler: StateHandler) : LayerView, LayerCallbacks,
  StateHandlerOwner {
  /**
   * Read once at construction, so later density changes are not picked up.
   */
  @JvmField
  protected var uiDensity: Float = AppContext.getResources().displayMetrics.density

  /**
   * Determine if the layer will draw something on the UI.
   * Set it to true if this layer will draw the UI.
   */
  override var willDrawUi = false
  @JvmField
  protected var isAttached = false
  @JvmField
  protected var isEnabled = false

  /**
   * Looked up on first use, but GlLayerBase reads it while its own fields initialize, so GL layers
   * resolve it during construction.
   */
  protected val showState by lazy {
    stateHandler.getStateModel(EditorShowState::class.java)
  }

  /**
   * A repeated attach is a no-op that returns false. onAttachedToUI runs before addLayer, so the
   * layer is prepared before the handler holds it.
   */
  override fun onAttached(): Boolean {
    if (!isAttached) {
      isAttached = true
      onAttachedToUI(stateHandler)

      stateHandler.addLayer(this)
      return true
    }
    return false
  }

  protected open fun onAttachedToUI(stateHandler: StateHandler) {

  }

  /**
   * This is the reverse of attach: the handler drops the layer before onDetachedFromUI runs.
   */
  override fun onDetached(): Boolean {
    if (isAttached) {
      isAttached = false
      stateHandler.removeLayer(this)
      onDetachedFromUI(stateHandler)
      return true
    }

    return false
  }

  protected open fun onDetachedFromUI(stateHandler: StateHandler) {

  }


  /**
   * This fires, if the layer get enabled.
   */
  override fun onActivated() {
    isEnabled = true
  }

  /**
   * This fires, if the layer get disabled.
   */
  override fun onDeactivated() {
    isEnabled = false
  }

  /**
   * This is the surface size changed callback.
   */
  override fun onSizeChanged(width: Int, height: Int) {

  }

  /**
   * This is a callback to draw UI.
   */
  override fun onDrawUI(canvas: Canvas) {

  }

  /**
   * Post invalidation on this Layer so it will draw again.
   *
   * @see onDrawUI
   */
  fun postInvalidateUi() {
    showState.notifyOverlayInvalid()
  }

}
