package ly.img.android.pesdk.utils

import android.view.MotionEvent
import geometry.MultiRect
import model.ObjectPool
import model.Recyclable

/**
 * A pooled copy of the first pointer of a [MotionEvent]. The x position of the last pointer down
 * is kept, so a move event tells how far the pointer went since the touch started.
 */
class TransformedMotionEvent private constructor() : Recyclable {
  private var action = MotionEvent.ACTION_CANCEL
  private var x = 0f
  private var y = 0f
  private var startX = 0f

  fun isPointerDown(): Boolean = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN

  fun isPointerUp(): Boolean =
      action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL

  /** @return true if the pointer lies inside [rect]. */
  fun isInside(rect: MultiRect): Boolean = rect.contains(x, y)

  /** @return the current x and the x distance since the pointer went down. */
  fun obtainTransformDifference(): TransformDifference =
      TransformDifference.POOL.acquire().also {
        it.currentX = x
        it.distanceX = x - startX
      }

  override fun reset() {
    action = MotionEvent.ACTION_CANCEL
    x = 0f
    y = 0f
    startX = 0f
  }

  override fun recycle() {
    POOL.release(this)
  }

  class TransformDifference internal constructor() : Recyclable {
    var currentX = 0f
    var distanceX = 0f

    override fun reset() {
      currentX = 0f
      distanceX = 0f
    }

    override fun recycle() {
      POOL.release(this)
    }

    internal companion object {
      val POOL = ObjectPool(8) { TransformDifference() }
    }
  }

  companion object {
    private val POOL = ObjectPool(8) { TransformedMotionEvent() }
    private var gestureStartX = 0f

    @JvmStatic
    fun obtain(event: MotionEvent): TransformedMotionEvent {
      val action = event.actionMasked
      if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
        gestureStartX = event.x
      }
      return POOL.acquire().also {
        it.action = action
        it.x = event.x
        it.y = event.y
        it.startX = gestureStartX
      }
    }
  }
}
