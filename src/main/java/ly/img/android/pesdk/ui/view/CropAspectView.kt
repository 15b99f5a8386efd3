/*
 * Draws a rectangle built from the aspect ratio inside the padded area: first filled, then
 * outlined with a thin stroke. Fill and stroke colours come from optional colour state lists read
 * from theme attributes at construction. They are resolved again whenever the drawable state
 * changes, and setting aspect triggers a redraw.
 */
package ly.img.android.pesdk.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.res.ResourcesCompat
import geometry.MultiRect
import styleables.AttrIds

internal class CropAspectView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {

    private var strokeColor = 0
    private var fillColor = 0
    var aspect = 0f
        set(value) {
            field = value
            invalidate()
        }

    private val density = resources.displayMetrics.density

    internal var strokeColorStateList: ColorStateList? = null
    internal var fillColorStateList: ColorStateList? = null

    init {
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false)
        context.theme.obtainStyledAttributes(attributeSet, AttrIds.cropAspectView, defStyleAttr, 0).apply {
            val typedValue = TypedValue()
            if (getValue(AttrIds.cropAspectViewStrokeColor, typedValue)) {
                strokeColorStateList = ResourcesCompat.getColorStateList(this@CropAspectView.resources, typedValue.resourceId, context.theme)
            }

            if (getValue(AttrIds.cropAspectViewFillColor, typedValue)) {
                fillColorStateList = ResourcesCompat.getColorStateList(this@CropAspectView.resources, typedValue.resourceId, context.theme)
            }
            recycle()
        }
        // Resolves the starting colours from the lists just read; without this call both colours
        // stay 0 (transparent) until the state next changes.
        drawableStateChanged()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val state = drawableState

        strokeColorStateList?.let {
            // The current colour is the fallback, so it is kept when the list has no entry for
            // this state.
            strokeColor = it.getColorForState(state, strokeColor)
        }
        fillColorStateList?.let {
            fillColor = it.getColorForState(state, fillColor)
        }
    }

    val paint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        with(paint) {
            color = fillColor
            style = Paint.Style.FILL
            strokeWidth = 0f
        }

        // Half a density-independent pixel, for example 1.5 px at density 3.
        val strokeWidth = 0.5f * density

        // The fill area is reduced by the stroke width and shifted by half of it, floored, so it
        // lies under the outline drawn next. Example: width 100, no padding, stroke 1.5 gives a
        // 98.5-wide area shifted by floor(0.75) = 0.
        val fillRect: MultiRect =
            MultiRect.generateCenteredRect(aspect.toDouble(), 1.0, width - paddingLeft - paddingRight - strokeWidth.toDouble(), height - paddingTop - paddingBottom - strokeWidth.toDouble())
        fillRect.offset(Math.floor(paddingLeft + strokeWidth / 2.0).toFloat(), Math.floor(paddingTop + strokeWidth / 2.0).toFloat())
        canvas.drawRect(fillRect, paint)
        // The rect is recycled right after drawing, so it must not be used past this point.
        fillRect.recycle()

        with(paint) {
            color = strokeColor
            style = Paint.Style.STROKE
            setStrokeWidth(strokeWidth)
        }

        // The outline uses the full padded area, and the stroke is centred on the rectangle's
        // edges.
        val rect = MultiRect.generateCenteredRect(aspect.toDouble(), 1.0, width - paddingLeft - paddingRight.toDouble(), height - paddingTop - paddingBottom.toDouble())
        rect.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        canvas.drawRect(rect, paint)
        rect.recycle()
    }

    companion object
}
