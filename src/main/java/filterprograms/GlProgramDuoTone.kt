package filterprograms

import android.graphics.Color
import android.opengl.GLES20
import ly.img.android.opengl.canvas.DEFAULT_VERTEX_SHADER
import ly.img.android.opengl.canvas.FRAGMENT_PRECISION
import ly.img.android.opengl.canvas.GlProgram
import textures.ChunkTexture

/**
 * Draws an image as a duotone (see [filters.DuoToneFilter]): the brightness of each pixel picks a
 * colour on the ramp from the dark to the light colour, mixed with the original by the intensity.
 * It replaces the render target.
 */
class GlProgramDuoTone : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    private var textureAspectRatio = 0f

    init {
        setUniform("u_textureScale", 1f, 1f)
        setUniform("u_intensity", 1f)
    }

    fun setImageTexture(texture: ChunkTexture) {
        setUniformTexture("u_image", texture)
    }

    fun setLightColor(color: Int) {
        setUniform("u_lightColor", Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f)
    }

    fun setDarkColor(color: Int) {
        setUniform("u_darkColor", Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f)
    }

    /**
     * @param intensity 0 keeps the image, 1 shows the duotone
     */
    fun setIntensity(intensity: Float) {
        setUniform("u_intensity", intensity)
    }

    /**
     * Sets the width / height of the image so it covers the viewport without being stretched; 0
     * stretches it over the shape.
     */
    fun setAspectRatio(aspectRatio: Float) {
        textureAspectRatio = aspectRatio
    }

    override fun onUse() {
        GLES20.glDisable(GLES20.GL_BLEND)
        setUniform("u_textureScale", *coverScale(textureAspectRatio))
    }

    private companion object {
        const val FRAGMENT_SHADER = FRAGMENT_PRECISION + """
uniform sampler2D u_image;
uniform vec3 u_lightColor;
uniform vec3 u_darkColor;
uniform float u_intensity;
uniform vec2 u_textureScale;
varying vec2 v_texCoord;
void main() {
    vec4 color = texture2D(u_image, (v_texCoord - 0.5) * u_textureScale + 0.5);
    vec3 straight = color.a > 0.0 ? color.rgb / color.a : vec3(0.0);
    float brightness = dot(straight, vec3(0.299, 0.587, 0.114));
    vec3 tone = mix(u_darkColor, u_lightColor, brightness);
    vec3 result = mix(straight, tone, u_intensity);
    gl_FragColor = vec4(result * color.a, color.a);
}
"""
    }
}
