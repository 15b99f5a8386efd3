package glprogram

import android.opengl.GLES20
import ly.img.android.opengl.canvas.FRAGMENT_PRECISION
import ly.img.android.opengl.canvas.GlProgram
import textures.ChunkTexture

/**
 * Draws a stamp texture as a square sprite of [setSize] pixels at every point of a
 * [ly.img.android.opengl.canvas.GlPointCanvas], scaled by an alpha, blended over the target
 * (premultiplied alpha).
 */
class GlQuadRenderer : GlProgram(VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        setUniform("u_alpha", 1f)
        setUniform("u_size", 1f)
    }

    /**
     * Makes the program current.
     */
    fun begin() {
        use()
    }

    fun setTexture(texture: ChunkTexture?) {
        if (texture != null) {
            setUniformTexture("u_image", texture)
        }
    }

    fun setAlpha(alpha: Float) {
        setUniform("u_alpha", alpha)
    }

    /**
     * @param size the side of a sprite in pixels
     */
    fun setSize(size: Float) {
        setUniform("u_size", size)
    }

    override fun onUse() {
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    private companion object {
        const val VERTEX_SHADER = """
attribute vec2 a_position;
uniform float u_flipY;
uniform float u_size;
void main() {
    gl_PointSize = u_size;
    gl_Position = vec4(a_position.x * 2.0 - 1.0, (a_position.y * 2.0 - 1.0) * u_flipY, 0.0, 1.0);
}
"""
        const val FRAGMENT_SHADER = FRAGMENT_PRECISION + """
uniform sampler2D u_image;
uniform float u_alpha;
void main() {
    gl_FragColor = texture2D(u_image, gl_PointCoord) * u_alpha;
}
"""
    }
}
