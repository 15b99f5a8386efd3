/*
 * Draws an image inside the block, scaled uniformly to fit the frame and centred, and optionally
 * tinted in the block's colour. layout fixes the frame at the given width and height, and
 * drawForeground reads that frame, so it must run after layout.
 */
package qk

import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import ly.img.android.pesdk.backend.decoder.ImageSource
import pk.Block
import textdesignassets.DesignImageIds

/**
 * A block that shows an image, fitted into its size and centred. A tinted image is drawn in the
 * colour of the design.
 */
class ImageBlock(width: Float, private val height: Float, private val imageSource: ImageSource, private val isTinted: Boolean) : Block(width) {

    override fun layout() {
        frame.set(0f, 0f, width, height)
    }

    override fun drawForeground(canvas: Canvas) {
        val drawable = imageSource.drawable?.mutate() ?: return
        val imageWidth = drawable.intrinsicWidth.toFloat()
        val imageHeight = drawable.intrinsicHeight.toFloat()
        // The smaller ratio makes the whole image fit: a 200×100 frame and a 50×50 image give
        // min(4, 2) = 2, so it is drawn 100×100 with left at centerX − 50.
        val scale = if (imageWidth > 0 && imageHeight > 0) {
            minOf(frame.width() / imageWidth, frame.height() / imageHeight)
        } else 1f
        // An intrinsic size of zero or less fills the frame on that axis instead.
        val drawWidth = if (imageWidth > 0) imageWidth * scale else frame.width()
        val drawHeight = if (imageHeight > 0) imageHeight * scale else frame.height()
        val left = frame.centerX() - drawWidth / 2f
        val top = frame.centerY() - drawHeight / 2f
        drawable.setBounds(left.toInt(), top.toInt(), (left + drawWidth).toInt(), (top + drawHeight).toInt())
        // SRC_IN keeps the image's alpha and paints it in color; null clears any earlier tint.
        drawable.colorFilter = if (isTinted) PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) else null
        drawable.draw(canvas)
    }

    /**
     * Each default image source is created on first access and then reused.
     */
    companion object {
        @JvmStatic
        val firstDefaultImage: ImageSource by lazy { ImageSource.create(DesignImageIds.imgly_text_design_image_first) }

        @JvmStatic
        val secondDefaultImage: ImageSource by lazy { ImageSource.create(DesignImageIds.imgly_text_design_image_second) }

        @JvmStatic
        val thirdDefaultImage: ImageSource by lazy { ImageSource.create(DesignImageIds.imgly_text_design_image_third) }
    }
}
