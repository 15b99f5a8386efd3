/*
 * Sharpens the source texture with a shader when the color adjustment sharpness is nonzero, and
 * otherwise returns the source untouched. The result is rendered into one reused framebuffer
 * texture, sized to the source on every pass. The program receives the source image, the texel
 * size from the requested dimensions and the sharpness value.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20.GL_LINEAR
import app.request.OperationRequest
import app.request.Request
import delegates.PropertyDelegate
import ly.img.android.opengl.textures.GlFrameBufferTexture
import textures.ChunkTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.opengl.programs.GlProgramSharpness

class RoxSharpnessOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor = 1f


    private val colorAdjustmentSettings: ColorAdjustmentSettings by lazy {
        stateHandler.getStateModel(ColorAdjustmentSettings::class.java)
    }

    private val sharpnessProgram by PropertyDelegate { GlProgramSharpness() }

    override fun doOperation(requested: OperationRequest): ChunkTexture? {
        val sourceRequest = Request.obtain(requested)
        val source = requestSourceAsTexture(sourceRequest)
        sourceRequest.recycle()

        // At exactly zero sharpness no rendering happens, and the source texture itself is
        // returned.
        if (colorAdjustmentSettings.sharpness == 0f) {
            return source
        }

        val renderTexture = frameBufferTexture

        // --- Render sharpness effect -----------------------------------------------------------
        renderTexture.setSize(source.width, source.height)

        try {
            renderTexture.activate(true, 0)
            sharpnessProgram.apply {
                //Bind input stream textures
                use()
                setUniformImage(source)
                //Bind uniform data
                setUniformTexelSize((1.0f / requested.width), (1.0f / requested.height))
                setUniformSharpness(colorAdjustmentSettings.sharpness)

                blitToViewPort()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // In finally, so the framebuffer is deactivated even when drawing fails.
            renderTexture.deactivate()
        }
        // ---------------------------------------------------------------------------------------

        return renderTexture
    }

    /**
     * Built lazily and reused across passes, with linear filtering.
     */
    private val frameBufferTexture by PropertyDelegate {
        GlFrameBufferTexture().apply {
            setFilter(GL_LINEAR)
        }
    }


    override fun flagAsDirty() {

        super.flagAsDirty()
    }
}
