package programs

import android.opengl.GLES20
import ly.img.android.opengl.canvas.DEFAULT_VERTEX_SHADER
import ly.img.android.opengl.canvas.FRAGMENT_PRECISION
import ly.img.android.opengl.canvas.GlProgram
import textures.ChunkTexture

/**
 * Cuts an image out with a mask, replacing the render target: drawn through a
 * [ly.img.android.opengl.canvas.GlLayerRect] whose shape is the mask and whose texture rect is the
 * area of the image. Where the mask's alpha is 0 the result is transparent.
 */
class GlProgramMask : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    /**
     * Sets the mask; its alpha is the part of the image that is kept.
     */
    fun setUniformMask(mask: ChunkTexture) {
        setUniformTexture("u_mask", mask)
    }

    /**
     * Sets the image, read at the texture rect coordinates.
     */
    fun setUniformImage(image: ChunkTexture) {
        setUniformTexture("u_image", image)
    }

    override fun onUse() {
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    private companion object {
        const val FRAGMENT_SHADER = FRAGMENT_PRECISION + """
uniform sampler2D u_image;
uniform sampler2D u_mask;
varying vec2 v_texCoord;
varying vec2 v_textureRectCoord;
void main() {
    gl_FragColor = texture2D(u_image, v_textureRectCoord) * texture2D(u_mask, v_texCoord).a;
}
"""
    }
}
