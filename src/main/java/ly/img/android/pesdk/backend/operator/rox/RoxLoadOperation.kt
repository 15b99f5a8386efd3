package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Rect
import app.request.OperationRequest
import delegates.PropertyDelegate
import geometry.MultiRect
import kotlin.math.max
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.pesdk.backend.model.state.LoadState
import programs.GlProgramShapeDraw
import textures.ChunkTexture
import textures.GlImageTexture
import textures.GlTexture

/**
 * The start of the chains: decodes the part of the loaded image under the requested region (the
 * region taken back through the request's transformation), subsampled to the requested scale, and
 * draws it through the transformation into a texture of the requested region.
 */
class RoxLoadOperation : RoxGlOperation() {

    companion object {
        @Volatile
        private var previewTexture: GlImageTexture? = null

        /**
         * The texture of the last preview render, or null before the first one.
         */
        @JvmStatic
        fun getPreviewTexture(): GlImageTexture? = previewTexture
    }

    private val loadState: LoadState by lazy { stateHandler.getStateModel(LoadState::class.java) }

    private val sourceTexture by PropertyDelegate { GlImageTexture.LINEAR() }
    private val frameBufferTexture by PropertyDelegate { GlTexture() }
    private val sourceShape by PropertyDelegate { GlLayerRect() }
    private val shapeDrawProgram by PropertyDelegate { GlProgramShapeDraw() }

    override val estimatedMemoryConsumptionFactor = 1f

    override fun doOperation(requested: OperationRequest): ChunkTexture? {
        val imageSource = loadState.imageSource ?: return null
        val region = requested.region
        if (region.width <= 0f || region.height <= 0f) {
            return null
        }
        // The decoder subsamples by powers of two; the largest one that still gives at least the
        // requested size is used.
        var sampleSize = 1
        while (sampleSize * 2 <= max(1f, requested.effectiveScale)) {
            sampleSize *= 2
        }
        val inverse = requested.getTransformation().createInverted()
        val sourceRegion = inverse.transformRect(MultiRect.obtain(region), true)
        inverse.recycle()
        val bounds = Rect()
        sourceRegion.roundOut(bounds)
        val bitmap = if (bounds.intersect(0, 0, loadState.sourceSize.width, loadState.sourceSize.height)) {
            sourceRegion.set(bounds)
            imageSource.getBitmap(sourceRegion, sampleSize)
        } else null
        if (bitmap == null) {
            sourceRegion.recycle()
            return null
        }
        val texture = sourceTexture
        texture.setBitmap(bitmap)
        if (requested.isPreviewMode()) {
            previewTexture = texture
        }
        val target = frameBufferTexture
        target.setSize(requested.width, requested.height)
        try {
            target.activate(true, 0)
            sourceShape.setShape(sourceRegion, requested.getTransformation(), region)
            shapeDrawProgram.setTexture(texture)
            sourceShape.enable(shapeDrawProgram)
            sourceShape.draw()
            sourceShape.disable()
        } finally {
            target.deactivate()
            sourceRegion.recycle()
        }
        return target
    }
}
