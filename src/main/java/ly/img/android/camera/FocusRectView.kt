/*
 * Draws a tap-to-focus square and sends a camera focus request for each touch. Each touch builds a
 * 50 dp square around the touch point, shows it as opaque white, registers this view as the
 * controller's callback and asks the controller to focus at a metering point made from the touch.
 * When the result arrives in onStateChanged, the square animates to green or red, holds, then
 * fades out. The focusAlpha and focusColor setters invalidate the view, so the animators that
 * write them also redraw it.
 */
package ly.img.android.camera

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.MeteringPointFactory
import geometry.MultiRect
import ly.img.android.pesdk.utils.FloatUtils

class FocusRectView (context: Context, attrs: AttributeSet?) : View(context, attrs), CameraController.OnStateListener {
    /**
     * Holds the running animation so that a new touch or result can cancel it before another one
     * starts.
     */
    private var focusAnimator: Animator? = null
    private val argbEvaluator = ArgbEvaluator()
    private val density: Float
    private val paint: Paint

    /**
     * A pooled rect from MultiRect.obtain; the previous one is recycled whenever a new one
     * replaces it.
     */
    private var rect: MultiRect?  = null
    private var focusPointFactor: MeteringPointFactory
    var focusAlpha = 0f
        set(focusAlpha) {
            field = focusAlpha
            invalidate()
        }
    init {
        paint = Paint()
        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.style = Paint.Style.STROKE
        density = getResources().getDisplayMetrics().density

        // Normalizes by measured size, so a touch at (540, 960) on a 1080x1920 view becomes (0.5,
        // 0.5).
        focusPointFactor = object: MeteringPointFactory () {
            // Maps view coordinates to the 0..1 range of the view size.
            protected override fun convertPoint(x:Float, y:Float): PointF {
                return PointF(x / measuredWidth, y / measuredHeight)
            }
        }
    }

    private fun resetFocus(rect: MultiRect) {
        // Cancels any running fade first, so it cannot keep writing alpha or color over the new
        // square.
        if (focusAnimator != null) {
            focusAnimator!!.cancel()
        }
        this.rect?.recycle()
        this.rect = rect
        focusAlpha = 1f
        focusColor = Color.WHITE
        invalidate()
    }

    private fun applyAnimatedColor(view: FocusRectView, animation: ValueAnimator) {
        view.focusColor = animation.animatedValue as Int
    }

    @Synchronized
    private fun updateFocusArea(event: MotionEvent, width: Int, height: Int) {
        // The 50 dp side in pixels; at density 3 this is 150 px, so the square spans 75 px on each
        // side of the touch.
        val size = FloatUtils.roundToInt(50 * density)
        val rect: MultiRect = MultiRect.obtain(
            (event.x - size / 2).toInt(),
            (event.y - size / 2).toInt(),
            (event.x + size / 2).toInt(),
            (event.y + size / 2).toInt()
        )

        resetFocus(rect)

        val controller = CameraController.getInstance2(getContext())

        // Registers as the callback before focusAt, so the controller can report this request's
        // result through onStateChanged.
        controller.setCallback(this)
        controller.focusAt(FocusMeteringAction.Builder(focusPointFactor.createPoint(event.x, event.y, areaSize)).build())
    }

    override fun onStateChanged(focus: Boolean, controller: CameraController) {
        if (focusAnimator != null) {
            focusAnimator!!.cancel()
        }

        val focusSetAlphaAnimator = AnimatorSet()
        val tmpAnimator = AnimatorSet()
        // Color animates from the current color, so a result that arrives mid-animation continues
        // from what is on screen.
        var colorAnimator = ValueAnimator.ofObject(
            argbEvaluator,
            focusColor,
            if (focus) Color.GREEN else Color.RED
        )
        colorAnimator.addUpdateListener{applyAnimatedColor(this, it) }

        // Alpha also starts from its current value, so the square does not jump; both animations
        // run over 500 ms.
        tmpAnimator.playTogether(
            ObjectAnimator.ofFloat(this, "focusAlpha", focusAlpha, 1f),
            colorAnimator
        )
        tmpAnimator.setDuration(500)
        val fadeOutAnimator = AnimatorSet()
        fadeOutAnimator.playTogether(ObjectAnimator.ofFloat(this, "focusAlpha", focusAlpha, 0f))
        // Waits 1000 ms after the color step, then fades to zero over 500 ms, for 2000 ms in
        // total.
        fadeOutAnimator.setStartDelay(1000)
        fadeOutAnimator.setDuration(500)
        focusSetAlphaAnimator.playSequentially(tmpAnimator, fadeOutAnimator)
        focusAnimator = focusSetAlphaAnimator
        focusAnimator!!.start()
    }

    override fun onDraw(canvas: Canvas) {
        // Drawing is skipped at zero alpha, the state before any tap and after each fade-out.
        if (focusAlpha != 0f) {
            paint.setStrokeWidth(2 * density)
            paint.setColor(focusColor)
            // Maps alpha from the 0..1 range to 0..255; 0.5 gives 128.
            paint.setAlpha(Math.round(focusAlpha * 255f))

            canvas.drawRect(rect!!, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every touch event, including moves and lifts, restarts the square and sends a new focus
        // request; the result from super is returned unchanged.
        val ret = super.onTouchEvent(event)
        val width = measuredWidth
        val height = measuredHeight
        updateFocusArea(event, width, height)
        return ret
    }

    protected var focusColor = 0
        set(focusColor) {
            field = focusColor
            invalidate()
        }

    companion object {
        /**
         * The default metering point size, used for every focus request.
         */
        private val areaSize = MeteringPointFactory.getDefaultPointSize()
    }
}
