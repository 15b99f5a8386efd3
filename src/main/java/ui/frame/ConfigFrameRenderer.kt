package ui.frame

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.pesdk.backend.model.config.FrameAsset

/**
 * Draws a frame that has no part definition. Such a frame ([FrameAsset.NONE]) has no images, so it
 * leaves the canvas as it is.
 */
internal class ConfigFrameRenderer(private val frameConfig: FrameAsset) {

    fun draw(canvas: Canvas, drawRegion: Rect, chunkRect: RectF, scale: Float, paint: Paint) {
        // A frame without parts has no images to draw.
    }
}
