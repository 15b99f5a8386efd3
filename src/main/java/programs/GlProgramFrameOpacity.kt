package programs

import android.graphics.ColorMatrix
import android.opengl.GLES20
import ly.img.android.opengl.canvas.COLOR_MATRIX_FUNCTION
import ly.img.android.opengl.canvas.DEFAULT_VERTEX_SHADER
import ly.img.android.opengl.canvas.FRAGMENT_PRECISION
import ly.img.android.opengl.canvas.GlProgram
import textures.ChunkTexture

/**
 * Draws a frame texture over the image through a colour matrix (which sets its opacity), blended
 * over what is there (premultiplied alpha).
 */
class GlProgramFrameOpacity : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        setColorMatrixUniforms(null)
    }

    /**
     * Makes the program current with the 2D texture [textureId] as the frame.
     */
    fun prepare(textureId: Int) {
        setUniformTextureId("u_image", textureId, GLES20.GL_TEXTURE_2D)
        use()
    }

    /**
     * Sets the frame texture.
     */
    fun setTexture(texture: ChunkTexture) {
        setUniformTexture("u_image", texture)
    }

    fun setColorMatrix(colorMatrix: ColorMatrix) {
        setColorMatrixUniforms(colorMatrix)
    }

    override fun onUse() {
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    private companion object {
        const val FRAGMENT_SHADER = FRAGMENT_PRECISION + COLOR_MATRIX_FUNCTION + """
uniform sampler2D u_image;
varying vec2 v_texCoord;
void main() {
    gl_FragColor = applyColorMatrix(texture2D(u_image, v_texCoord));
}
"""
    }
}
