/*
 * A fixed-size sprite that shows a drawable bitmap as a thumb, anchored at its centre or
 * bottom-centre. Its size equals the bitmap's pixel size, and drawing copies the bitmap 1:1 into
 * that rect. Hit testing measures a scaled touch point's distance from the element's origin.
 */
package ui.handle

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import ly.img.android.pesdk.utils.BitmapLoader
import ly.img.android.pesdk.utils.GeometryUtils
import ly.img.android.pesdk.utils.ScaleContext

import app.AppContext

import geometry.Matrix2
import geometry.MultiRect

class ThumbElement(
    private val type: Anchor,
    @DrawableRes resID: Int
) : SpriteHit() {

    private val thumbBitmap: Bitmap

    init {
        // Loaded once at construction; the width and height set below depend on it.
        thumbBitmap = BitmapLoader.getDrawableBitmap(AppContext.getResources(), resID)
        when (type) {
            Anchor.CENTER -> {
                anchorPoint[0] = 0.5f
                anchorPoint[1] = 0.5f
            }
            Anchor.BOTTOM -> {
                anchorPoint[0] = 0.5f
                // BOTTOM anchors at half the width and the full height, which is the
                // bottom-centre.
                anchorPoint[1] = 1f
            }
        }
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
        // Constant white unless THUMB_COLOR is reassigned, and that value is shared by all thumbs.
        return THUMB_COLOR
    }

    override fun touchDistance(vectorPos: ScaleContext): Float {
        val hitpoint = ScaleContext.obtain()
        val scaling = Matrix2.obtain()
        scaling.setScale(scale(), scale())
        hitpoint.setTransformation(scaling, 1, 1)
        scaling.recycle()
        hitpoint.setSource(vectorPos.destinationX.toDouble(), vectorPos.destinationY.toDouble(), 0.0, 0.0, 0f)
        val distance: Float = GeometryUtils.distance(0f, 0f, hitpoint.destinationX, hitpoint.destinationY)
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
