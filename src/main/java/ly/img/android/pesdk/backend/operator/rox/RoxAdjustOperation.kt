/*
 * Runs the incoming image through a GL color-adjust shader, or passes it through untouched when
 * the adjustment tool is disabled. The shader gets its blacks, whites, temperature, gamma, shadow
 * and highlight values from ColorAdjustmentSettings as individual uniforms. Exposure, saturation,
 * contrast and brightness are folded into a single ColorMatrix, which is rebuilt on every call.
 * The result is rendered into a frame buffer texture owned by the operation, and that texture is
 * returned.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import delegates.PropertyDelegate
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.utils.ColorMatrixUtils
import programs.GlProgramAdjust
import app.request.OperationRequest
import app.request.Request
import textures.ChunkTexture
import textures.GlTexture

class RoxAdjustOperation : RoxGlOperation() {
    private val memoryConsumptionFactor = 1f

    private val adjustProgram by PropertyDelegate {
        GlProgramAdjust()
    }

    private val frameBufferTexture by PropertyDelegate {
        GlTexture().apply {
            setFilter(GLES20.GL_LINEAR)
        }
    }

    private val settings by lazy {
        stateHandler.getStateModel(ColorAdjustmentSettings::class.java)
    }

    private val colorMatrix = ColorMatrix()

    override fun doOperation(requested: OperationRequest): ChunkTexture {
        // The request wrapper is needed only to fetch the source, so it is recycled as soon as the
        // texture is in hand.
        val request: Request = Request.obtain(requested)

        val texture = requestSourceAsTexture(request)
        request.recycle()

        // The disabled path returns the source itself, so the frame buffer is never resized or
        // drawn.
        if (!settings.isToolEnabled()) {
            return texture
        }

        val programm = adjustProgram
        val target = frameBufferTexture

        // The frame buffer matches the source size, so the full-viewport blit maps one to one.
        target.setSize(texture.width, texture.height)

        try {
            target.activate(true, 0)
            programm.use()
            programm.setUniformImage(texture)
            programm.setUniformBlacks(settings.blacks)
            programm.setUniformWhites(settings.whites)
            programm.setUniformTemperature(settings.temperature)
            programm.setUniformGamma(settings.gamma)
            programm.setUniformShadow(settings.shadow)
            programm.setUniformHighlight(settings.highlight)
            // The shared colorMatrix field is reset inside applyAdjustments, so values from
            // earlier frames never accumulate.
            programm.setUniformColorMatrix(applyAdjustments(settings, colorMatrix))
            programm.blitToViewPort()
        } catch (e: Exception) {
            // A failed draw is only logged, and the frame buffer texture is still returned with
            // whatever it holds.
            e.printStackTrace()
        } finally {
            // Deactivation runs in finally, so the frame buffer is unbound even when a uniform or
            // draw call throws.
            target.deactivate()
        }

        return frameBufferTexture
    }

    // Resets the matrix and chains the exposure, saturation, contrast and brightness matrices into it.
    fun applyAdjustments(settings: ColorAdjustmentSettings, colorMatrix: ColorMatrix): ColorMatrix {
        colorMatrix.reset()
        val exposure = settings.exposure
        val contrast = settings.contrast
        val saturation = settings.saturation
        val brightness = settings.brightness
        // postConcat puts each new matrix after the existing ones, so pixels get exposure first,
        // then saturation, contrast and brightness.
        colorMatrix.postConcat(ColorMatrixUtils.exposureMatrix(exposure))
        colorMatrix.postConcat(ColorMatrixUtils.saturationMatrix(saturation))
        colorMatrix.postConcat(ColorMatrixUtils.contrastMatrix(contrast))
        colorMatrix.postConcat(ColorMatrixUtils.brightnessMatrix(brightness))
        return colorMatrix
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override val estimatedMemoryConsumptionFactor: Float get() {
        return memoryConsumptionFactor
    }

}
