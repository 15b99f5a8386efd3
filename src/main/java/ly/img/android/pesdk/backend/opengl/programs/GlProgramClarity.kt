package ly.img.android.pesdk.backend.opengl.programs

import android.opengl.GLES20
import ly.img.android.opengl.canvas.DEFAULT_VERTEX_SHADER
import ly.img.android.opengl.canvas.FRAGMENT_PRECISION
import ly.img.android.opengl.canvas.GlProgram
import textures.ChunkTexture

/**
 * Local contrast of the mid tones: the difference to a wide neighbourhood average is raised (or,
 * below 0, lowered), most in the mid tones and not at all in black and white.
 */
class GlProgramClarity : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        setUniform("u_texelSize", 0f, 0f)
        setUniform("u_clarity", 0f)
    }

    fun setUniformImage(texture: ChunkTexture) {
        setUniformTexture("u_image", texture)
    }

    /** The distance of neighbouring pixels in texture coordinates: 1 / width, 1 / height. */
    fun setUniformTexelSize(width: Float, height: Float) {
        setUniform("u_texelSize", width, height)
    }

    fun setUniformClarity(clarity: Float) {
        setUniform("u_clarity", clarity)
    }

    override fun onUse() {
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    private companion object {
        const val FRAGMENT_SHADER = FRAGMENT_PRECISION + """
uniform sampler2D u_image;
uniform vec2 u_texelSize;
uniform float u_clarity;
varying vec2 v_texCoord;
void main() {
    vec4 center = texture2D(u_image, v_texCoord);
    vec4 sum = vec4(0.0);
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            sum += texture2D(u_image, v_texCoord + vec2(float(x), float(y)) * 4.0 * u_texelSize);
        }
    }
    vec4 average = sum / 25.0;
    float luma = dot(center.rgb, vec3(0.299, 0.587, 0.114));
    float midtones = 1.0 - (2.0 * luma - 1.0) * (2.0 * luma - 1.0);
    vec4 result = clamp(center + (center - average) * u_clarity * midtones, 0.0, 1.0);
    // Premultiplied colour never exceeds its alpha.
    gl_FragColor = vec4(min(result.rgb, vec3(result.a)), center.a);
}
"""
    }
}
