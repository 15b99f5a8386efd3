package programs

import android.opengl.GLES20
import ly.img.android.opengl.canvas.DEFAULT_VERTEX_SHADER
import ly.img.android.opengl.canvas.FRAGMENT_PRECISION
import ly.img.android.opengl.canvas.GlProgram
import textures.ChunkTexture

/**
 * Blends an overlay texture over a source image with a blend mode and an opacity, replacing the
 * render target with the result. Drawn through a [ly.img.android.opengl.canvas.GlLayerRect]: the
 * overlay fills the shape, the source is read at the texture rect coordinates.
 */
class GlProgramLayerDraw : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    /**
     * How much of the overlay shows, 0..1.
     */
    var opacity: Float = 1f
        set(value) {
            field = value
            setUniform("u_opacity", value)
        }

    /**
     * The blend mode, an enum constant named NORMAL, MULTIPLY, SCREEN, OVERLAY, DARKEN, LIGHTEN,
     * COLOR_BURN, HARD_LIGHT or SOFT_LIGHT; null is NORMAL.
     */
    var blendMode: Enum<*>? = null
        set(value) {
            val index = if (value == null) 0 else BLEND_MODES.indexOf(value.name)
            require(index >= 0) { "Unknown blend mode ${value?.name}" }
            field = value
            setUniformInt("u_blendMode", index)
        }

    init {
        setUniform("u_opacity", 1f)
        setUniformInt("u_blendMode", 0)
    }

    fun setOverlayTexture(texture: ChunkTexture) {
        setUniformTexture("u_overlay", texture)
    }

    fun setSourceTexture(texture: ChunkTexture) {
        setUniformTexture("u_source", texture)
    }

    override fun onUse() {
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    private companion object {
        /**
         * The blend modes by their index in the shader.
         */
        val BLEND_MODES = listOf(
            "NORMAL", "MULTIPLY", "SCREEN", "OVERLAY", "DARKEN", "LIGHTEN", "COLOR_BURN", "HARD_LIGHT", "SOFT_LIGHT"
        )

        /**
         * The separable blend modes of the W3C compositing spec, on straight colours: b is the
         * source (backdrop), s the overlay.
         */
        const val FRAGMENT_SHADER = FRAGMENT_PRECISION + """
uniform sampler2D u_overlay;
uniform sampler2D u_source;
uniform float u_opacity;
uniform int u_blendMode;
varying vec2 v_texCoord;
varying vec2 v_textureRectCoord;

vec3 multiply(vec3 b, vec3 s) {
    return b * s;
}

vec3 screen(vec3 b, vec3 s) {
    return b + s - b * s;
}

vec3 hardLight(vec3 b, vec3 s) {
    return mix(multiply(b, 2.0 * s), screen(b, 2.0 * s - 1.0), step(0.5, s));
}

vec3 colorBurn(vec3 b, vec3 s) {
    vec3 burn = 1.0 - min(vec3(1.0), (1.0 - b) / max(s, vec3(0.00001)));
    return mix(burn, vec3(1.0), step(1.0, b));
}

vec3 softLight(vec3 b, vec3 s) {
    vec3 d = mix(sqrt(b), ((16.0 * b - 12.0) * b + 4.0) * b, step(b, vec3(0.25)));
    vec3 darker = b - (1.0 - 2.0 * s) * b * (1.0 - b);
    vec3 lighter = b + (2.0 * s - 1.0) * (d - b);
    return mix(darker, lighter, step(0.5, s));
}

vec3 blend(vec3 b, vec3 s) {
    if (u_blendMode == 1) return multiply(b, s);
    if (u_blendMode == 2) return screen(b, s);
    if (u_blendMode == 3) return hardLight(s, b);
    if (u_blendMode == 4) return min(b, s);
    if (u_blendMode == 5) return max(b, s);
    if (u_blendMode == 6) return colorBurn(b, s);
    if (u_blendMode == 7) return hardLight(b, s);
    if (u_blendMode == 8) return softLight(b, s);
    return s;
}

void main() {
    vec4 source = texture2D(u_source, v_textureRectCoord);
    vec4 overlay = texture2D(u_overlay, v_texCoord) * clamp(u_opacity, 0.0, 1.0);
    vec3 backdrop = source.a > 0.0 ? source.rgb / source.a : vec3(0.0);
    vec3 color = overlay.a > 0.0 ? overlay.rgb / overlay.a : vec3(0.0);
    vec3 mixed = (1.0 - source.a) * color + source.a * clamp(blend(backdrop, color), 0.0, 1.0);
    gl_FragColor = vec4(overlay.a * mixed + (1.0 - overlay.a) * source.rgb, overlay.a + source.a * (1.0 - overlay.a));
}
"""
    }
}
