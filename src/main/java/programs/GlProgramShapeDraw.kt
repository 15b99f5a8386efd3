package programs

import android.opengl.GLES20
import ly.img.android.opengl.canvas.DEFAULT_VERTEX_SHADER
import ly.img.android.opengl.canvas.EXTERNAL_TEXTURE_EXTENSION
import ly.img.android.opengl.canvas.FRAGMENT_PRECISION
import ly.img.android.opengl.canvas.GlProgram
import textures.ChunkTexture

/**
 * Draws a texture onto a shape (a plain textured quad), over what is already there (premultiplied
 * alpha). With [setAspectRatio] the texture keeps its aspect ratio and covers the viewport, cut at
 * the sides that stick out.
 */
class GlProgramShapeDraw : GlProgram(DEFAULT_VERTEX_SHADER, fragmentShader(false)) {

    private var textureAspectRatio = 0f

    init {
        setUniform("u_textureScale", 1f, 1f)
    }

    /**
     * Sets the texture to draw.
     */
    fun setTexture(texture: ChunkTexture) {
        setShaders(DEFAULT_VERTEX_SHADER, fragmentShader(texture.isExternalTexture))
        setUniformTexture("u_image", texture)
    }

    /**
     * Sets the width / height of the texture so it covers the viewport without being stretched; 0
     * stretches it over the shape again.
     */
    fun setAspectRatio(aspectRatio: Float) {
        textureAspectRatio = aspectRatio
    }

    override fun onUse() {
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        var scaleX = 1f
        var scaleY = 1f
        if (textureAspectRatio > 0f) {
            val viewport = IntArray(4)
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
            if (viewport[2] > 0 && viewport[3] > 0) {
                val viewportAspectRatio = viewport[2].toFloat() / viewport[3]
                if (textureAspectRatio > viewportAspectRatio) {
                    scaleX = viewportAspectRatio / textureAspectRatio
                } else {
                    scaleY = textureAspectRatio / viewportAspectRatio
                }
            }
        }
        setUniform("u_textureScale", scaleX, scaleY)
    }

    private companion object {
        fun fragmentShader(external: Boolean): String {
            val sampler = if (external) "samplerExternalOES" else "sampler2D"
            return (if (external) EXTERNAL_TEXTURE_EXTENSION else "") + FRAGMENT_PRECISION + """
uniform $sampler u_image;
uniform vec2 u_textureScale;
varying vec2 v_texCoord;
void main() {
    gl_FragColor = texture2D(u_image, (v_texCoord - 0.5) * u_textureScale + 0.5);
}
"""
        }
    }
}
