package ly.img.android.pesdk.ui.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A panel area the user drags up to make taller and down to make smaller again.
 * [collapse] animates it back to its own (collapsed) height, [hide] does so at once.
 */
class DraggableExpandView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
  private var extraHeight = 0
  private var dragStartY = 0f
  private var dragStartExtra = 0
  private var dragging = false
  private var animator: ValueAnimator? = null

  /** True while the area is taller than its collapsed height. */
  val isExpanded: Boolean
    get() = extraHeight > 0

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    if (extraHeight > 0) {
      val height = measuredHeight + extraHeight
      super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
  }

  override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> startDrag(event)
      MotionEvent.ACTION_MOVE -> if (abs(event.rawY - dragStartY) > touchSlop) dragging = true
    }
    return dragging
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> startDrag(event)
      MotionEvent.ACTION_MOVE -> {
        dragging = true
        val maxExtra = ((parent as? android.view.View)?.height ?: 0).coerceAtLeast(0)
        setExtraHeight((dragStartExtra + (dragStartY - event.rawY)).toInt().coerceIn(0, maxExtra))
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
    }
    return true
  }

  private fun startDrag(event: MotionEvent) {
    animator?.cancel()
    dragStartY = event.rawY
    dragStartExtra = extraHeight
    dragging = false
  }

  private fun setExtraHeight(value: Int) {
    if (value != extraHeight) {
      extraHeight = value
      requestLayout()
    }
  }

  /** Animates back to the collapsed height. */
  fun collapse() {
    animator?.cancel()
    if (extraHeight == 0) return
    animator = ValueAnimator.ofInt(extraHeight, 0).apply {
      duration = 300
      addUpdateListener { setExtraHeight(it.animatedValue as Int) }
      start()
    }
  }

  /** Goes back to the collapsed height without animation. */
  fun hide() {
    animator?.cancel()
    setExtraHeight(0)
  }
}
