/*
 * Throttles preview redraw requests and holds values that must be rebuilt for each GL context.
 * render marks the layer busy, notifies the show state and queues postIdle for when the thread is
 * idle. Requests that arrive in the meantime only set a flag, so exactly one more render runs once
 * postIdle fires. Each SetupInit adds itself to setupBlocks; GlDrawLayer and GlCanvasLayer rerun
 * those initializers before glSetup on first draw and after the GL context is released or rebound.
 */
package ly.img.android.pesdk.backend.layer.base

import android.content.res.Resources
import app.AppContext
import ly.img.android.pesdk.backend.layer.WorldTransformListener
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.PooledTouchEvent
import ly.img.android.pesdk.utils.ThreadUtils
import geometry.Matrix2
import kotlin.reflect.KProperty

/**
 * Base class for layers that draw with GL.
 */
abstract class GlLayerBase(stateHandler: StateHandler) : LayerBase(stateHandler), WorldTransformListener {
  @Volatile
  private var renderIdle = true

  @Volatile
  private var hasBusyRedrawRequest = false

  protected var imageToScreenUITransformation: Matrix2 = showState.displayTransformation()

  override fun onMotionEvent(event: PooledTouchEvent) {

  }

  override fun doRespondOnClick(event: PooledTouchEvent): Boolean {
    return false
  }

  override fun onWorldTransformationChanged(showState: EditorShowState) {
    with(showState.displayTransformation()) {
      // Copies into the existing matrix so that the object held in imageToScreenUITransformation
      // stays the same, then recycles the temporary matrix.
      imageToScreenUITransformation.set(this)
      recycle()
    }
  }

  override fun isSelectable(): Boolean {
    return true
  }

  fun getResources(): Resources {
    return AppContext.getResources()
  }

  protected val isHeadlessRenderer by lazy {
    showState.getPreviewView() == null
  }

  private val postIdle = object : ThreadUtils.RunOnMainTask() {
    override fun run() {
      // Clears the busy state before replaying, so the render call below takes the idle branch and
      // posts a new postIdle.
      renderIdle = true
      if (hasBusyRedrawRequest) {
        hasBusyRedrawRequest = false
        render()
      }
    }
  }

  /**
   * Request a redraw of the preview. A request made while a redraw is still pending is done
   * once the pending one went idle.
   */
  open fun render() {
    if (renderIdle) {
      renderIdle = false
      if (willDrawUi) {
        postInvalidateUi()
      }
      showState.notifyPreviewDirty()
      ThreadUtils.runOnIdle(postIdle)
    } else {
      // Any number of calls made while busy collapse into a single follow-up render.
      hasBusyRedrawRequest = true
    }
  }

  /**
   * Set up the layer for drawing.
   * It will be called again until it returns true.
   *
   * @return true if the setup is done.
   */
  abstract fun glSetup(): Boolean

  object UninitializedMarker

  inner class SetupInit<T : Any?>(private val initializer: () -> T?) {

    private var value: Any? = UninitializedMarker

    init {
      setupBlocks.add(this)
    }

    /**
     * Throws when the initializer returned null.
     */
    fun requireValue(): T {
      @Suppress("UNCHECKED_CAST")
      return value as? T
          ?: throw NullPointerException("null cannot be cast to non-null type T of ly.img.android.pesdk.backend.layer.base.GlLayerBase.SetupInit")
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
      return requireValue()
    }

    /**
     * Rerunning this replaces the value with one built for the current GL context.
     */
    fun initialize() {
      value = initializer()
    }

    override fun toString(): String {
      return requireValue().toString()
    }
  }

  protected val setupBlocks: MutableList<SetupInit<*>> = ArrayList()

}
