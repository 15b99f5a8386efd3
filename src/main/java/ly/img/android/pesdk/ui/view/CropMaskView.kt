/*
 * Draws a filled circle with a thin outline in the centre of the view, sized from the view's width
 * and padding. It reads the same stroke and fill colour attributes as CropAspectView from the
 * cropAspectView styleable. The colours are resolved from colour state lists at construction and
 * again on each drawable state change.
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
import kotlin.math.max
import styleables.AttrIds

internal class CropMaskView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {


    private var strokeColor = 0
    private var fillColor = 0

    private val density = resources.displayMetrics.density

    internal var strokeColorStateList: ColorStateList? = null
    internal var fillColorStateList: ColorStateList? = null

    init {
        setWillNotDraw(false)

        context.theme.obtainStyledAttributes(
            attributeSet,
            AttrIds.cropAspectView,
            defStyleAttr, 0
        ).apply {
            val typedValue = TypedValue()
            if (getValue(
                    AttrIds.cropAspectViewStrokeColor,
                    typedValue
                )
            ) {
                strokeColorStateList =
                    ResourcesCompat.getColorStateList(this@CropMaskView.resources, typedValue.resourceId, context.theme)
            }

            if (getValue(
                    AttrIds.cropAspectViewFillColor,
                    typedValue
                )
            ) {
                fillColorStateList =
                    ResourcesCompat.getColorStateList(this@CropMaskView.resources, typedValue.resourceId, context.theme)
            }
            recycle()
        }
        // Resolves the starting colours; before this call both are 0 (transparent).
        drawableStateChanged()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val state = drawableState

        strokeColorStateList?.let {
            // The current colour is the fallback when the list has no entry for this state.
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

        val strokeWidth = 0.5f * density

        val centerX = width / 2f
        val centerY = height / 2f

        // Half the width minus the largest of the left, top and bottom padding, scaled to 65%.
        // Example: width 200 with paddings 10, 20 and 0 gives (100 - 20) * 0.65 = 52.
        val radius = (centerX - max(paddingLeft, max(paddingTop, paddingBottom))) * 0.65f

        // The fill radius is reduced by the stroke width so the outline drawn next covers the
        // fill's edge. Example: at density 2 the stroke is 1, so the fill radius is 51 against an
        // outline radius of 52.
        canvas.drawCircle(centerX, centerY, radius - strokeWidth, paint)

        with(paint) {
            color = strokeColor
            style = Paint.Style.STROKE
            setStrokeWidth(strokeWidth)
        }

        canvas.drawCircle(centerX, centerY, radius, paint)
    }

    companion object
}
