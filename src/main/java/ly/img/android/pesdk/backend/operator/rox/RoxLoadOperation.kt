package ly.img.android.pesdk.backend.operator.rox

import app.request.OperationRequest
import delegates.PropertyDelegate
import kotlin.math.max
import ly.img.android.pesdk.backend.model.state.LoadState
import textures.ChunkTexture
import textures.GlImageTexture

/**
 * The start of the chains: decodes the requested region of the loaded image, subsampled to the
 * requested scale, into a texture.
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
        val bitmap = imageSource.getBitmap(region, sampleSize) ?: return null
        val texture = sourceTexture
        texture.setBitmap(bitmap)
        if (requested.isPreviewMode()) {
            previewTexture = texture
        }
        return texture
    }
}
