package programs

import android.graphics.ColorMatrix
import android.opengl.GLES20
import ly.img.android.opengl.canvas.COLOR_MATRIX_FUNCTION
import ly.img.android.opengl.canvas.DEFAULT_VERTEX_SHADER
import ly.img.android.opengl.canvas.FRAGMENT_PRECISION
import ly.img.android.opengl.canvas.GlProgram
import textures.ChunkTexture

/**
 * Colour adjustments of an image, drawn with [blitToViewPort] into the render target, replacing it.
 *
 * In this order: the colour matrix (exposure, saturation, contrast, brightness), then blacks and
 * whites (black and white point), shadows and highlights (lighter or darker dark and bright parts),
 * temperature (warmer or colder) and gamma. Every value but gamma is neutral at 0 and meant for
 * -1..1; gamma is neutral at 1.
 */
class GlProgramAdjust : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        setUniform("u_blacks", 0f)
        setUniform("u_whites", 0f)
        setUniform("u_temperature", 0f)
        setUniform("u_gamma", 1f)
        setUniform("u_shadow", 0f)
        setUniform("u_highlight", 0f)
        setColorMatrixUniforms(null)
    }

    fun setUniformImage(texture: ChunkTexture) {
        setUniformTexture("u_image", texture)
    }

    fun setUniformBlacks(blacks: Float) {
        setUniform("u_blacks", blacks)
    }

    fun setUniformWhites(whites: Float) {
        setUniform("u_whites", whites)
    }

    fun setUniformTemperature(temperature: Float) {
        setUniform("u_temperature", temperature)
    }

    fun setUniformGamma(gamma: Float) {
        setUniform("u_gamma", gamma)
    }

    fun setUniformShadow(shadow: Float) {
        setUniform("u_shadow", shadow)
    }

    fun setUniformHighlight(highlight: Float) {
        setUniform("u_highlight", highlight)
    }

    fun setUniformColorMatrix(colorMatrix: ColorMatrix) {
        setColorMatrixUniforms(colorMatrix)
    }

    override fun onUse() {
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    private companion object {
        const val FRAGMENT_SHADER = FRAGMENT_PRECISION + COLOR_MATRIX_FUNCTION + """
uniform sampler2D u_image;
uniform float u_blacks;
uniform float u_whites;
uniform float u_temperature;
uniform float u_gamma;
uniform float u_shadow;
uniform float u_highlight;
varying vec2 v_texCoord;
void main() {
    vec4 color = applyColorMatrix(texture2D(u_image, v_texCoord));
    if (color.a <= 0.0) {
        gl_FragColor = vec4(0.0);
        return;
    }
    vec3 rgb = color.rgb / color.a;

    // Black and white point: blacks above 0 lift the darkest tone, whites above 0 brighten the
    // brightest one, each by up to a fifth.
    float blackPoint = -0.2 * u_blacks;
    float whitePoint = 1.0 - 0.2 * u_whites;
    rgb = (rgb - blackPoint) / max(whitePoint - blackPoint, 0.01);

    // Shadows and highlights, weighted by luminance.
    float luminance = dot(clamp(rgb, 0.0, 1.0), vec3(0.2126, 0.7152, 0.0722));
    float shadowWeight = 1.0 - smoothstep(0.0, 0.5, luminance);
    float highlightWeight = smoothstep(0.5, 1.0, luminance);
    rgb += 0.25 * (u_shadow * shadowWeight + u_highlight * highlightWeight);

    // Temperature: warmer moves red up and blue down.
    rgb += vec3(0.1, 0.0, -0.1) * u_temperature;

    rgb = pow(clamp(rgb, 0.0, 1.0), vec3(1.0 / max(u_gamma, 0.01)));
    gl_FragColor = vec4(rgb * color.a, color.a);
}
"""
    }
}
