package ui.handle

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import ly.img.android.pesdk.utils.c_2
import ly.img.android.pesdk.utils.g1_2
import ly.img.android.pesdk.utils.z0_2

import app.AppContext

import geometry.MultiRect

class ThumbElement(
    private val type: Anchor,
    @DrawableRes resID: Int
) : SpriteHit() {

    private val thumbBitmap: Bitmap

    init {
        thumbBitmap = c_2.g(AppContext.resources(), resID)
        when (type) {
            Anchor.CENTER -> {
                anchorPoint[0] = 0.5f
                anchorPoint[1] = 0.5f
            }
            // BOTTOM anchors at bottom-centre, so the thumb sits above its position.
            Anchor.BOTTOM -> {
                anchorPoint[0] = 0.5f
                anchorPoint[1] = 1f
            }
        }
        // The size is fixed to the bitmap's pixel size, which draw also uses for its target rect.
        width = thumbBitmap.width.toFloat()
        height = thumbBitmap.height.toFloat()
        isSizeFixed = true
    }

    override fun draw(canvas: Canvas) {
        val frameRect: MultiRect = MultiRect.obtain(0, 0, thumbBitmap.width, thumbBitmap.height)
        canvas.drawBitmap(thumbBitmap, null, frameRect, paint())
        frameRect.recycle()
    }

    @ColorInt
    protected override fun fillColor(): Int {
        // This reads a shared mutable value, so a change affects every thumb.
        return THUMB_COLOR
    }

    /**
     * Measured from the local origin (0, 0); the pooled vector is recycled before returning.
     */
    override fun touchDistance(vectorPos: z0_2): Float {
        val hitpoint = z0_2.H.a()
        hitpoint.w0(scale())
        hitpoint.c0(vectorPos.S(), vectorPos.T())
        val distance: Float = g1_2.c(0f, 0f, hitpoint.S(), hitpoint.T())
        hitpoint.recycle()
        return distance
    }

    enum class Anchor {
        CENTER, BOTTOM
    }

    companion object {
        @JvmField
        @ColorInt
        var THUMB_COLOR: Int = Color.WHITE
    }
}
