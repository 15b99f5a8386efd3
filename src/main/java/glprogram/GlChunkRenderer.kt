package glprogram

import android.opengl.GLES20
import ly.img.android.opengl.canvas.DEFAULT_VERTEX_SHADER
import ly.img.android.opengl.canvas.FRAGMENT_PRECISION
import ly.img.android.opengl.canvas.GlProgram
import textures.ChunkTexture

/**
 * Draws the coverage (alpha) of a stroke texture in one colour, blended over the target
 * (premultiplied alpha).
 */
class GlChunkRenderer : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        setUniform("u_color", 1f, 1f, 1f, 1f)
    }

    /**
     * Makes the program current.
     */
    fun begin() {
        use()
    }

    fun setTexture(texture: ChunkTexture) {
        setUniformTexture("u_image", texture)
    }

    /**
     * Sets the colour, red, green and blue premultiplied with alpha.
     */
    fun setColor(red: Float, green: Float, blue: Float, alpha: Float) {
        setUniform("u_color", red, green, blue, alpha)
    }

    override fun onUse() {
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    private companion object {
        const val FRAGMENT_SHADER = FRAGMENT_PRECISION + """
uniform sampler2D u_image;
uniform vec4 u_color;
varying vec2 v_texCoord;
void main() {
    gl_FragColor = u_color * texture2D(u_image, v_texCoord).a;
}
"""
    }
}
