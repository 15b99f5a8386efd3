/*
 * Lays out a single line of text inside an image-backed block and draws it scaled to fit.
 * measureText renders the text at a 1000 px font into a shared, non-wrapping drawer. It scales the
 * bounds so the width fills fixScale of the inset frame. textFrame positions that size by
 * alignment, createElements uses it to size the block, and drawText maps the drawer's bounds onto
 * it. The drawer holds whatever text was measured last, so textFrame must run before the drawer is
 * read.
 */
package ui.text

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint

import androidx.annotation.ColorInt

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.e_2

import drawing.limitTo
import geometry.MultiRect
import layout.LayoutElement
import style.WordAttributes
import typesetting.TextDrawer
import typography.FontTypeface
import typography.Words

import kotlin.math.min

/**
 * 可位移/缩放的文字元素，带背景图并支持布局计算。
 */
open class AlignedTextElement(
    words: Words,
    wordWidth: Float,
    attributes: WordAttributes,
    image: ImageSource?,
    imageInsets: MultiRect,
    imageRegion: Rect? = null,
    @ColorInt tintColor: Int,
    private var alignFactor: Float = 0f,
    private var isPadding: Boolean = false,
    private var fixScale: Float = .95f,
    private var maxHeight: Float = 0f,
    private var clearCenter: Boolean = false
) : ImageTextElement(words, wordWidth, attributes, image, imageInsets, imageRegion, tintColor) {

    /**
     * Created on first use and reused for every measurement and draw of this element.
     */
    private val drawer: Lazy<TextDrawer> = lazy {
        TextDrawer().apply {
            setWrapText(false)
            setFitToBounds(true)
        }
    }

    override fun createElements(): List<LayoutElement> {
        // Only the first word is laid out, so the block holds a single element.
        val element = LayoutElement(words[0], innerFrame(), attributes().font())
        element.bounds().set(textFrame(element, 1000f))
        // The height is recomputed from the insets plus the text height when padding is on or no
        // height above 1 is set yet.
        if (isPadding || size().get() <= 1) {
            size().set(imageInsets.top + element.bounds().height() + imageInsets.bottom)
        }
        size().set(size().get().limitTo(maxHeight))
        return listOf(element)
    }

    override fun textFrame(element: LayoutElement, fontSize: Float): MultiRect {
        val measuredFrame = MultiRect.obtain(frame).apply {
            left += imageInsets.left
            right -= imageInsets.right
        }
        val realSize = measureText(element)
        // With padding, the vertical insets count toward the height used for placement but not
        // toward the returned height.
        val realHeight = if (isPadding) imageInsets.top + realSize[1] + imageInsets.bottom else realSize[1]

        if (!clearCenter) {
            when (attributes().alignment()) {
                Paint.Align.LEFT -> {
                    // Places the text at the bottom; for example, frame height 200, text height 50
                    // and top inset 10 give top = 140.
                    measuredFrame.top = frame.height() - realHeight - imageInsets.top
                }
                Paint.Align.CENTER -> {
                    val freeHeight = frame.height() - realHeight
                    // alignFactor shifts the text down by a share of its height; for example, 200
                    // high with 50 of text and factor 0.2 gives 75 + 10 = 85.
                    measuredFrame.top = freeHeight / 2 + alignFactor * realHeight
                    measuredFrame.left += (measuredFrame.width() - realSize[0]) / 2
                }
                Paint.Align.RIGHT -> {
                    measuredFrame.top = imageInsets.top
                    measuredFrame.left = measuredFrame.right - realSize[0]
                }
                else -> throw RuntimeException("Unsupported alignment mode")
            }
        } else {
            measuredFrame.top = (frame.height() - realHeight) / 2 + imageInsets.top
        }
        measuredFrame.width = realSize[0]
        measuredFrame.height = realSize[1]
        return measuredFrame
    }

    private fun getDrawer(): TextDrawer = drawer.value

    protected fun measureText(layoutElement: LayoutElement): FloatArray {
        val rect = MultiRect.obtain(frame).apply {
            top += imageInsets.top
            left += imageInsets.left
            right -= imageInsets.right
            bottom -= imageInsets.bottom
        }

        getDrawer().setText(layoutElement.text(), true, createTextPaint(layoutElement.font()))
        when {
            // The max width becomes the inner rect's diagonal only when that rect has real height
            // and padding is off.
            rect.height() > 1f && !isPadding -> getDrawer().setMaxWidth(rect.diagonal().toFloat())
        }
        val textBounds: MultiRect = getDrawer().getRealBounds(MultiRect.obtain())
        // For example, an inner width of 400, text 2000 wide at 1000 px and fixScale 0.95 give
        // 0.19, so text 1200 high becomes 228.
        val fixWidthScale = rect.width().toFloat() / textBounds.width() * fixScale
        rect.recycle()
        val realSize = floatArrayOf(textBounds.width() * fixWidthScale, textBounds.height() * fixWidthScale, fixWidthScale)
        textBounds.recycle()

        return realSize
    }

    override fun drawText(canvas: Canvas) {
        layouts().forEach { layoutElement ->
            val textFrame = textFrame(layoutElement, 1000f)
            val realRect = getDrawer().getRealBounds(MultiRect.obtain())
            // Taking the smaller ratio keeps the whole text inside the frame without distortion.
            val scale = min(textFrame.width() / realRect.width(), textFrame.height() / realRect.height())
            canvas.save()
            canvas.translate(textFrame.left, textFrame.top)
            canvas.scale(scale, scale)
            canvas.translate(-realRect.left, -realRect.top)
            getDrawer().draw(canvas)
            canvas.restore()
            realRect.recycle()
        }
    }

    fun createTextPaint(font: e_2): TextPaint {
        val typeface: Typeface = FontTypeface(font).typeface()
        val textPaint = TextPaint()
        textPaint.typeface = typeface
        textPaint.isAntiAlias = true
        textPaint.isFilterBitmap = true
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.textAlign = attributes().alignment()
        // A fixed size used for measuring; the output size comes from the scaling in measureText
        // and drawText.
        textPaint.textSize = 1000f
        textPaint.color = attributes().color()
        return textPaint
    }
}
