/*
 * Lays out the time as two square box images on a 1024-wide canvas, with the hour centred in the
 * left box and the minute in the right. When the 12-hour clock is on, the inherited am/pm marker
 * is drawn below them. The base text drawing is not called; draw paints the boxes and text itself.
 */
package stickers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import core.Sticker
import geometry.MultiRect
import ly.img.android.pesdk.utils.BitmapLoader
import model.ImageSize
import app.ResourcesHolder
import kotlin.math.roundToInt

open class BoxedTimeSticker(
    context: Context,
    textColor: Int,
    color: Int,
    font: Sticker.Font = Sticker.Font.OpenSans,
    ) : TimeSticker(context, textColor, color, font) {

    override val spacing: Float = 30.0f

    /**
     * Measured lazily on first use, once the inherited hour and font exist; subtracting its centre
     * from a box centre centres the text in that box.
     */
    protected val leftBounds: MultiRect by lazy {
        drawableFont.measure(hour, fontSize)
    }

    protected val rightBounds: MultiRect by lazy {
        drawableFont.measure(minute, fontSize)
    }

    override fun drawBackground(canvas: Canvas) {
    }

    override fun calculateSize(): ImageSize {
        // In 24-hour mode extraHeight is 0, giving 1024 x 478; in 12-hour mode the marker's height
        // plus 50 is added below the boxes.
        return ImageSize(1024, (boxLeafHeight + extraHeight).roundToInt())
    }

    override fun draw(canvas: Canvas) {
        val resources = context?.resources ?: ResourcesHolder.getResources()
        val image = BitmapLoader.decodeResource(resources, StickerAssets.boxImage)

        val paint = Paint().apply { isFilterBitmap = true }

        MultiRect.obtain(0, 0, boxLeafWidth, boxLeafHeight).also {
            canvas.drawBitmap(image, null, it, paint)
            canvas.drawText(hour,
                it.centerX() - leftBounds.centerX(),
                it.centerY() - leftBounds.centerY(),
                textPaint,
            )
            // Reuses the same rect for the minute box, moving it to x = 1024 - 478 = 546 so its
            // right side meets the right edge; the rect is recycled only after both uses.
            it.offsetTo(size.width - it.width(), 0.0f)
            canvas.drawBitmap(image, null, it, paint)
            canvas.drawText(minute,
                it.centerX() - rightBounds.centerX(),
                it.centerY() - rightBounds.centerY(),
                textPaint,
            )
            it.recycle()
        }
        drawMarker(canvas)
    }

    companion object {
        const val boxLeafWidth = 478
        const val boxLeafHeight = 478
    }
}
