package shader

import android.opengl.GLES20
import ly.img.android.opengl.canvas.DEFAULT_VERTEX_SHADER
import ly.img.android.opengl.canvas.FRAGMENT_PRECISION
import ly.img.android.opengl.canvas.GlProgram

/**
 * Fills its shape with a colour, except inside the texture rect of the shape
 * ([ly.img.android.opengl.canvas.GlLayerRect.setTextureRect]): the area of an inverted text design
 * around its text.
 */
class GlProgramInvertCut : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        setUniform("u_fillColor", 0f, 0f, 0f, 0f)
    }

    /**
     * Sets the fill colour, 0..1 per channel with straight alpha.
     */
    fun setFillColor(red: Float, green: Float, blue: Float, alpha: Float) {
        setUniform("u_fillColor", red, green, blue, alpha)
    }

    override fun onUse() {
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    private companion object {
        const val FRAGMENT_SHADER = FRAGMENT_PRECISION + """
uniform vec4 u_fillColor;
varying vec2 v_textureRectCoord;
void main() {
    vec2 coord = v_textureRectCoord;
    if (coord.x >= 0.0 && coord.x <= 1.0 && coord.y >= 0.0 && coord.y <= 1.0) {
        discard;
    }
    gl_FragColor = vec4(u_fillColor.rgb * u_fillColor.a, u_fillColor.a);
}
"""
    }
}
