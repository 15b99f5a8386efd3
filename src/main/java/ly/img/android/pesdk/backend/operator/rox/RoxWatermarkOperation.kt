/*
 * Draws a watermark over the requested region's source texture. The source is asked for first.
 * When a watermark image and a positive size are set, the source is copied into a frame buffer and
 * the watermark is drawn over it. The watermark bitmap is uploaded only when the settings hold a
 * different image object than the last one. [watermarkRect] places the watermark against the
 * cached crop rect, and that rect is then drawn into the requested region. In every other case the
 * source texture is returned unchanged, so no frame buffer is used.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.RectF
import app.request.OperationRequest
import app.request.Request
import delegates.PropertyDelegate
import geometry.MultiRect
import kotlin.math.min
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import programs.GlProgramShapeDraw
import textures.ChunkTexture
import textures.GlImageTexture

/**
 * Draws [WatermarkSettings.image] over the image. The watermark's longer side is
 * [WatermarkSettings.size] times the shorter side of the crop; it keeps its aspect ratio and is
 * placed [WatermarkSettings.inset] times that side away from the crop's edges, at its alignment.
 */
class RoxWatermarkOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val watermarkSettings: WatermarkSettings by lazy { stateHandler.getStateModel(WatermarkSettings::class.java) }
    private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

    private val frameBufferTexture by PropertyDelegate { GlFrameBufferTexture() }
    private val watermarkTexture by PropertyDelegate { GlImageTexture.LINEAR() }
    private val watermarkShape by PropertyDelegate { GlLayerRect() }
    private val drawProgram by PropertyDelegate { GlProgramShapeDraw() }

    /**
     * The image whose bitmap [watermarkTexture] holds, so it is decoded once per image.
     */
    private var loadedImage: ImageSource? = null

    override fun doOperation(requested: OperationRequest): ChunkTexture? {
        val sourceRequest = Request.obtain(requested)
        val source = requestSourceAsTexture(sourceRequest)
        sourceRequest.recycle()

        // With no image, an image with an empty side or a non-positive size, the step passes the
        // source on untouched and never touches its GL textures.
        val image = watermarkSettings.image ?: return source
        val imageSize = image.size
        if (imageSize.width <= 0 || imageSize.height <= 0 || watermarkSettings.size <= 0f) {
            return source
        }

        val watermark = watermarkTexture
        // Compared by identity: only a different ImageSource object loads its bitmap again, even
        // if it shows the same picture.
        if (loadedImage !== image) {
            watermark.setBitmap(image.bitmap)
            loadedImage = image
        }

        val cropRect = transformSettings.getCachedCropRect(MultiRect.obtain())
        // The rect is computed in crop coordinates from the crop rect as it is now, so a changed
        // crop moves and resizes the watermark on the next render.
        val watermarkRect = watermarkRect(
            MultiRect.obtain(), cropRect, imageSize.width, imageSize.height,
            watermarkSettings.size, watermarkSettings.inset, watermarkSettings.alignment
        )
        cropRect.recycle()

        val target = frameBufferTexture
        // The source is copied first, so the watermark is drawn over it.
        target.load(source)
        try {
            target.activate(false)
            // The watermark rect is drawn against the requested region, with no extra
            // transformation.
            watermarkShape.setShape(watermarkRect, null, requested.region)
            drawProgram.setTexture(watermark)
            watermarkShape.enable(drawProgram)
            watermarkShape.draw()
            watermarkShape.disable()
        } finally {
            target.deactivate()
            // Recycled in finally, together with the deactivation, so the pooled rect obtained
            // above is given back even if drawing throws.
            watermarkRect.recycle()
        }
        return target
    }

    /**
     * Sets [out] to the rect of a [imageWidth] x [imageHeight] watermark inside [cropRect], in the
     * coordinates of [cropRect].
     */
    fun watermarkRect(
        out: MultiRect, cropRect: RectF, imageWidth: Int, imageHeight: Int,
        size: Float, inset: Float, alignment: WatermarkSettings.Alignment
    ): MultiRect {
        val side = min(cropRect.width(), cropRect.height())
        val longSide = side * size
        val width: Float
        val height: Float
        // Example: a 1000 x 800 crop at 0,0 with size 0.2 gives side 800 and longSide 160. A 400 x
        // 200 image then gets 160 x 80. A square image takes this branch, so both sides equal
        // longSide.
        if (imageWidth >= imageHeight) {
            width = longSide
            height = longSide * imageHeight / imageWidth
        } else {
            height = longSide
            width = longSide * imageWidth / imageHeight
        }
        // Example: inset 0.05 gives margin 40. With BOTTOM_RIGHT, left is 1000 - 40 - 160 = 800
        // and top is 800 - 40 - 80 = 680.
        val margin = side * inset
        val left = when (alignment) {
            WatermarkSettings.Alignment.TOP_LEFT, WatermarkSettings.Alignment.BOTTOM_LEFT -> cropRect.left + margin
            WatermarkSettings.Alignment.TOP_RIGHT, WatermarkSettings.Alignment.BOTTOM_RIGHT -> cropRect.right - margin - width
            // CENTER ignores the margin and centres the watermark on the crop on both axes.
            WatermarkSettings.Alignment.CENTER -> cropRect.centerX() - width / 2
        }
        val top = when (alignment) {
            WatermarkSettings.Alignment.TOP_LEFT, WatermarkSettings.Alignment.TOP_RIGHT -> cropRect.top + margin
            WatermarkSettings.Alignment.BOTTOM_LEFT, WatermarkSettings.Alignment.BOTTOM_RIGHT -> cropRect.bottom - margin - height
            WatermarkSettings.Alignment.CENTER -> cropRect.centerY() - height / 2
        }
        out.set(left, top, left + width, top + height)
        return out
    }
}
