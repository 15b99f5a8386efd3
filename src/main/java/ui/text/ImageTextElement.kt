/*
 * Word block with an image under or over its text and insets around it. When neither focused nor
 * forced is set, the image is drawn tinted behind the text and the text colour follows the tint.
 * Otherwise the text frame moves up by the top inset, and the image is drawn after the text only
 * where nothing has been drawn yet.
 */
package ui.text

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

import androidx.annotation.ColorInt

import ly.img.android.pesdk.backend.decoder.ImageSource

import block.WordBlock
import drawing.ImageDrawer
import drawing.ScaleMode
import geometry.MultiRect
import layout.LayoutElement
import style.WordAttributes
import typography.Words

/**
 * 带图片背景的文字块，用于在文字下方叠加贴图。
 */
open class ImageTextElement(
    words: Words,
    wordWidth: Float,
    attributes: WordAttributes,
    private val image: ImageSource?,
    imageInsets: MultiRect,
    private val imageRegion: Rect?,
    @ColorInt
    var tintColor: Int
) : WordBlock(words, wordWidth, attributes) {

    /**
     * Flag to switch text color by tintColor.
     */
    var adaptiveColor = true

    /**
     * Use to switch between using the image as background or an inline sticker.
     */
    var focused = true

    init {
        // Stores the given insets in the superclass field that every other method reads.
        super.imageInsets.set(imageInsets)
    }

    override fun innerFrame(): MultiRect {
        // Returns a newly obtained pooled rect shrunk by the insets, which the caller then holds.
        val frame = MultiRect.obtain(this.frame)
        frame.top += imageInsets.top
        frame.left += imageInsets.left
        frame.right -= imageInsets.right
        frame.bottom -= imageInsets.bottom
        return frame
    }

    override fun textFrame(element: LayoutElement, fontSize: Float): MultiRect {
        val frame = MultiRect.obtain(super.textFrame(element, fontSize))
        if (isSkipped) {
            // Moves the text up by the top inset when the image is not used as the background.
            frame.offset(0f, -imageInsets.top)
        }
        return frame
    }

    override fun drawBackground(canvas: Canvas) {
        // Change text color by tint color
        if (adaptiveColor && !isSkipped) {
            attributes().textColor =
                if (Color.red(tintColor) + Color.green(tintColor) + Color.blue(tintColor) == 255 * 3)
                    Color.BLACK else Color.WHITE
        }

        // Check if the image should also painted
        if (isSkipped || forced) {
            return
        }

        // Draw the image as background
        image?.let { img ->
            ImageDrawer.drawImage(canvas, img, frame,
                Paint().apply {
                    isAntiAlias = true
                    isFilterBitmap = true
                    ImageDrawer.applyTint(this, tintColor)
                },
                ScaleMode.FIT, imageRegion)
        }
    }

    override fun drawForeground(canvas: Canvas) {
        super.drawForeground(canvas)
        // Check if the image should also painted
        if (isSkipped || forced) {
            // Draw the image as foreground
            image?.let { img ->
                ImageDrawer.drawImage(canvas, img, frame,
                    Paint().apply {
                        isAntiAlias = true
                        isFilterBitmap = true
                        ImageDrawer.applyTint(this, tintColor)
                        // SRC_OUT keeps the image only where the canvas is still transparent,
                        // weighted by the inverse of the destination alpha.
                        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                    },
                    ScaleMode.FIT, imageRegion)
            }
        }
    }

    var forced = false

    /**
     * True when either flag is set; focused defaults to true, so by default the image is drawn as
     * the foreground.
     */
    val isSkipped: Boolean
        get() = focused || forced
}
