package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.opengl.GLES20
import app.request.OperationRequest
import app.request.Request
import delegates.PropertyDelegate
import geometry.MultiRect
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.TransformSettings
import programs.GlProgramMask
import programs.GlProgramShapeDraw
import textures.ChunkTexture
import textures.GlImageTexture

/**
 * Cuts the crop out as a rounded rect when the crop aspect has a crop mask
 * ([TransformSettings.isCropMaskEnabled]): the corner radius is
 * [TransformSettings.cropMaskCornerRadius] times the shorter side of the crop (0.5 gives a circle
 * on a square crop), and outside it [TransformSettings.cropMaskColor] shows. The preview always
 * shows the mask; an export only with [TransformSettings.shouldExportWithCropMask].
 */
class RoxCropMaskOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

    private val maskProgram by PropertyDelegate { GlProgramMask() }
    private val drawProgram by PropertyDelegate { GlProgramShapeDraw() }
    private val maskTexture by PropertyDelegate { GlImageTexture.LINEAR() }
    private val maskedTexture by PropertyDelegate { GlFrameBufferTexture() }
    private val frameBufferTexture by PropertyDelegate { GlFrameBufferTexture() }

    private val maskPaint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
    }

    override fun doOperation(requested: OperationRequest): ChunkTexture? {
        val sourceRequest = Request.obtain(requested)
        val source = requestSourceAsTexture(sourceRequest)
        sourceRequest.recycle()

        if (!transformSettings.isCropMaskEnabled ||
            !(requested.isPreviewMode() || transformSettings.shouldExportWithCropMask)
        ) {
            return source
        }

        maskTexture.setBitmap(createMask(requested, source.width, source.height))

        val masked = maskedTexture
        masked.setSize(source.width, source.height)
        try {
            masked.activate(true, 0)
            maskProgram.setUniformImage(source)
            maskProgram.setUniformMask(maskTexture)
            maskProgram.blitToViewPort()
        } finally {
            masked.deactivate()
        }

        val color = transformSettings.cropMaskColor
        if (Color.alpha(color) == 0) {
            return masked
        }

        // The mask colour first, the cut-out image over it.
        val target = frameBufferTexture
        target.setSize(source.width, source.height)
        try {
            target.activate(false, 0)
            val alpha = Color.alpha(color) / 255f
            GLES20.glClearColor(
                Color.red(color) / 255f * alpha,
                Color.green(color) / 255f * alpha,
                Color.blue(color) / 255f * alpha,
                alpha
            )
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            drawProgram.setTexture(masked)
            drawProgram.blitToViewPort()
        } finally {
            target.deactivate()
        }
        return target
    }

    /**
     * The mask of the requested region at the size of the source: opaque inside the rounded crop,
     * transparent outside. Its side is at most [MAX_MASK_SIZE]; the texture is stretched over the
     * region.
     */
    private fun createMask(requested: OperationRequest, width: Int, height: Int): Bitmap {
        val region = requested.region
        val scale = min(1f, MAX_MASK_SIZE.toFloat() / max(1, max(width, height)))
        val maskWidth = max(1, (width * scale).roundToInt())
        val maskHeight = max(1, (height * scale).roundToInt())
        val scaleX = maskWidth / region.width()
        val scaleY = maskHeight / region.height()

        val crop = transformSettings.getCachedCropRect(MultiRect.obtain())
        val rect = RectF(
            (crop.left - region.left) * scaleX,
            (crop.top - region.top) * scaleY,
            (crop.right - region.left) * scaleX,
            (crop.bottom - region.top) * scaleY
        )
        val radius = transformSettings.cropMaskCornerRadius * min(crop.width(), crop.height())
        crop.recycle()

        val mask = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888)
        Canvas(mask).drawRoundRect(rect, radius * scaleX, radius * scaleY, maskPaint)
        return mask
    }

    private companion object {
        const val MAX_MASK_SIZE = 2048
    }
}
