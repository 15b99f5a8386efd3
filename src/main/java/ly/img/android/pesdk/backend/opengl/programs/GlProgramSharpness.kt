package ly.img.android.pesdk.backend.opengl.programs

import android.opengl.GLES20
import ly.img.android.opengl.canvas.DEFAULT_VERTEX_SHADER
import ly.img.android.opengl.canvas.FRAGMENT_PRECISION
import ly.img.android.opengl.canvas.GlProgram
import textures.ChunkTexture

/**
 * Sharpens an image (unsharp mask over the four direct neighbours), drawn with [blitToViewPort]
 * into the render target, replacing it. A sharpness of 0 copies the image; below 0 it softens.
 */
class GlProgramSharpness : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        setUniform("u_texelSize", 0f, 0f)
        setUniform("u_sharpness", 0f)
    }

    fun setUniformImage(texture: ChunkTexture) {
        setUniformTexture("u_image", texture)
    }

    /**
     * Sets the distance of neighbouring pixels in texture coordinates: 1 / width, 1 / height.
     */
    fun setUniformTexelSize(width: Float, height: Float) {
        setUniform("u_texelSize", width, height)
    }

    fun setUniformSharpness(sharpness: Float) {
        setUniform("u_sharpness", sharpness)
    }

    override fun onUse() {
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    private companion object {
        const val FRAGMENT_SHADER = FRAGMENT_PRECISION + """
uniform sampler2D u_image;
uniform vec2 u_texelSize;
uniform float u_sharpness;
varying vec2 v_texCoord;
void main() {
    vec4 center = texture2D(u_image, v_texCoord);
    vec4 neighbours = texture2D(u_image, v_texCoord + vec2(u_texelSize.x, 0.0))
        + texture2D(u_image, v_texCoord - vec2(u_texelSize.x, 0.0))
        + texture2D(u_image, v_texCoord + vec2(0.0, u_texelSize.y))
        + texture2D(u_image, v_texCoord - vec2(0.0, u_texelSize.y));
    vec4 result = clamp(center + (center - 0.25 * neighbours) * 2.0 * u_sharpness, 0.0, 1.0);
    // Premultiplied colour never exceeds its alpha.
    gl_FragColor = vec4(min(result.rgb, vec3(result.a)), result.a);
}
"""
    }
}
