/*
 * Draws a frame into one chunk of a larger canvas, using an asset-based renderer when the config
 * has a frame definition and a config-based one otherwise.
 */
package ui.frame

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

import ly.img.android.pesdk.backend.model.config.FrameAsset

/**
 * 统一的边框渲染入口：按配置自动选择绘制实现。
 */
object FrameRenderer {

    @JvmStatic
    fun draw(
        frameConfig: FrameAsset,
        canvas: Canvas,
        drawRegion: Rect,
        chunkRect: RectF,
        scale: Float,
        paint: Paint? = null
    ) {
        val usePaint = paint ?: Paint().apply {
            isAntiAlias = false
            isFilterBitmap = true
        }
        canvas.save()
        try {
            // Shifts drawing so that chunk coordinates map to the canvas origin; the save and the
            // restore in finally undo this even if a renderer throws.
            canvas.translate(-chunkRect.left, -chunkRect.top)
            val asset = frameConfig.frameDefinition
            if (asset != null) {
                AssetFrameRenderer(asset).draw(canvas, drawRegion, chunkRect, scale, usePaint)
            } else {
                ConfigFrameRenderer(frameConfig).draw(canvas, drawRegion, chunkRect, scale, usePaint)
            }
        } finally {
            canvas.restore()
        }
    }
}
