/*
 * Shows a speech-bubble text view that hangs in the window's content group and points its arrow at
 * a spot given relative to an anchor view. createFor builds the bubble, adds it to the
 * `android.R.id.content` group at wrap-content size and records the anchor. anchorTo then turns
 * the point into translation values and clamps the body so it stays on screen, moving the arrow by
 * the amount that was clamped away. The outline path is rebuilt on size changes and arrow moves,
 * and onDraw fills it behind the text. release detaches the view and drops the anchor.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ColorHelper
import ly.img.android.pesdk.utils.NumberUtils
import ly.img.android.pesdk.utils.FloatUtils
import resourceids.ColorIds
import state.StateHandlerOwner

class BubbleTextView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr), StateHandlerOwner {

    private val outline = Path()
    private var paint = Paint()
    private val anchorLocation = intArrayOf(0, 0)
    private val viewLocation = intArrayOf(0, 0)
    private val screenSize = intArrayOf(0, 0)

    // Anchor
    private var anchorView: View? = null

    private var hangParent: ViewGroup? = null

    private var anchorX = 0f
    private var anchorY = 0f
    private var offsetThumbX = 0f
    private var density = context.resources.displayMetrics.density

    // StateHandlerOwner
    override var stateHandler: StateHandler = if (!isInEditMode) {
        StateHandler.getInstance(context)
    } else {
        StateHandler(context)
    }

    init {
        paint.isAntiAlias = true
        paint.color = ColorHelper.getColor(context, fillColor, null)
        setWillNotDraw(false)
        // The bottom padding is 15dp against 5dp on top, so the text clears the 10dp arrow strip
        // that updateOutline reserves at the bottom.
        setPadding(FloatUtils.roundToInt(10f * density), FloatUtils.roundToInt(5f * density), FloatUtils.roundToInt(10f * density), FloatUtils.roundToInt(15f * density))
        setTextColor(ColorHelper.getColor(context, textColor, null))
    }

    @Synchronized
    private fun updateOutline() {
        // The shape is the view rectangle shortened by arrowLength, with a triangle whose base is
        // 2 × arrowLength wide and centered on arrowCenter. The base ends are clamped to the view
        // width, but the tip is not. Example: width 200, density 1, offset 0 gives a base from 90
        // to 110 and a tip at (100, height).
        val arrowLength = 10f * density
        val arrowCenter = width / 2f + offsetThumbX
        outline.reset()
        outline.moveTo(0f, 0f)
        outline.lineTo(width.toFloat(), 0f)
        outline.lineTo(width.toFloat(), height - arrowLength)
        outline.lineTo(NumberUtils.clamp(arrowCenter + (arrowLength * 2f / 2f), 0f, width.toFloat()), height - arrowLength)
        outline.lineTo(arrowCenter, height.toFloat())
        outline.lineTo(NumberUtils.clamp(arrowCenter - (arrowLength * 2f / 2f), 0f, width.toFloat()), height - arrowLength)
        outline.lineTo(0f, height - arrowLength)
        outline.lineTo(0f, 0f)
        outline.close()
    }

    fun release() {
        setHangIn(null)
        anchorView = null
    }

    fun showAt(text: String, pointX: Float = anchorX, pointY: Float = anchorY) {
        setText(text)
        anchorTo(pointX, pointY)
    }

    /**
     * Moves the bubble so that it points at the given point, relative to the anchor view.
     * As long as the bubble is narrower than the screen, it stays horizontally on screen.
     */
    fun anchorTo(pointX: Float, pointY: Float) {
        // With no anchor view, anchorLocation keeps its last value (initially 0,0), so the point
        // is then read as a screen position.
        anchorView?.getLocationOnScreen(anchorLocation)
        this.getLocationOnScreen(viewLocation)

        // Both bounds are in anchor coordinates and keep the bubble centre half a width away from
        // each screen edge. Example: screen 1080, width 200, anchor at x 100 gives lowerX 0 and
        // xRange 880, so pointX 950 becomes anchorX 880.
        val lowerX = 0f - anchorLocation[0] + width / 2f
        val xRange = getScreenMaxPos()[0] - width / 2f - anchorLocation[0]

        anchorX = NumberUtils.clamp(pointX, lowerX, xRange)
        anchorY = pointY

        // In that example the offset is 70, which shifts the arrow right so its tip still lands on
        // the requested pointX.
        setOffsetThumbX(pointX - anchorX)


        // The view's x in its parent minus its screen x converts screen positions into the
        // parent's space, so this offset is the anchor's origin as seen by the parent.
        val offsetX = (this.x - viewLocation[0] + anchorLocation[0])
        val offsetY = (this.y - viewLocation[1] + anchorLocation[1])

        translationX = anchorX + offsetX - width / 2f
        // Subtracting the full height puts the bottom edge, where the arrow tip sits, at pointY.
        translationY = pointY + offsetY - height
    }

    /**
     * Returns the shared screenSize array, which is overwritten on every call.
     */
    private fun getScreenMaxPos(): IntArray {
        screenSize[0] = context.resources.displayMetrics.widthPixels
        screenSize[1] = context.resources.displayMetrics.heightPixels
        return screenSize
    }

    /**
     * The view leaves its old parent before joining the new one, and passing null only detaches
     * it.
     */
    private fun setHangIn(group: ViewGroup?) {
        hangParent?.removeView(this)
        hangParent = group
        hangParent?.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private fun setOffsetThumbX(offset: Float) {
        // Skips rebuilding the path when the arrow has not moved.
        if (offset != offsetThumbX) {
            offsetThumbX = offset
            updateOutline()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The fill is drawn before super so the text appears on top of the bubble.
        canvas.drawPath(outline, paint)
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateOutline()
    }

    companion object {
        @JvmField
        var fillColor: Int = ColorIds.bubbleFill
        @JvmField
        var textColor: Int = ColorIds.bubbleText

        /**
         * Returns a [BubbleTextView] without text, see [createFor].
         */
        @JvmStatic
        fun findFor(view: View): BubbleTextView {
            return createFor(view)
        }

        /**
         * Returns a [BubbleTextView] but doesnt animates it.
         * setText() setPadding() and much can be called immediately.
         *
         * It will be added to the ViewGroup in the root view with id android.R.id.content
         * and anchored to the given view.
         */
        fun createFor(view: View, text: String? = null): BubbleTextView {
            // If the root has no content group, setHangIn gets null and the bubble is never added
            // to a parent.
            val bubbleView = view.rootView.findViewById<ViewGroup>(android.R.id.content)
            return BubbleTextView(view.context).also {
                it.text = text ?: ""
                it.setHangIn(bubbleView)
                it.anchorView = view
            }
        }
    }
}
