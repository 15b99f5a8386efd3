/*
 * Takes the source texture from the operation before it. When clarity is non-zero, it redraws that
 * texture through the clarity program into an owned, linear-filtered framebuffer texture of the
 * source size. The texel size comes from the requested output size, and clarity is read from the
 * settings at each render.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20.GL_LINEAR
import app.request.OperationRequest
import app.request.Request
import delegates.PropertyDelegate
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.opengl.programs.GlProgramClarity
import textures.ChunkTexture

/**
 * Applies ColorAdjustmentSettings.clarity, the local contrast of the mid tones.
 */
class RoxClarityOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor = 1f

    private val colorAdjustmentSettings: ColorAdjustmentSettings by lazy {
        stateHandler.getStateModel(ColorAdjustmentSettings::class.java)
    }

    private val clarityProgram by PropertyDelegate { GlProgramClarity() }

    private val frameBufferTexture by PropertyDelegate {
        GlFrameBufferTexture().apply {
            setFilter(GL_LINEAR)
        }
    }

    override fun doOperation(requested: OperationRequest): ChunkTexture? {
        // This request asks the chain before for its texture and is recycled as soon as the
        // texture is taken.
        val sourceRequest = Request.obtain(requested)
        val source = requestSourceAsTexture(sourceRequest)
        sourceRequest.recycle()

        // Without clarity the source passes unchanged.
        if (colorAdjustmentSettings.clarity == 0f) {
            return source
        }

        val renderTexture = frameBufferTexture
        renderTexture.setSize(source.width, source.height)
        try {
            renderTexture.activate(true, 0)
            clarityProgram.apply {
                use()
                setUniformImage(source)
                // One output pixel in texture units, e.g. 1/1920 and 1/1080 for a 1920x1080
                // request.
                setUniformTexelSize(1.0f / requested.width, 1.0f / requested.height)
                setUniformClarity(colorAdjustmentSettings.clarity)
                blitToViewPort()
            }
        } finally {
            renderTexture.deactivate()
        }
        return renderTexture
    }
}
