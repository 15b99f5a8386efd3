package glprogram

import android.opengl.GLES20
import ly.img.android.opengl.canvas.DEFAULT_VERTEX_SHADER
import ly.img.android.opengl.canvas.FRAGMENT_PRECISION
import ly.img.android.opengl.canvas.GlProgram

/**
 * Fills the viewport with a round dab in one colour: opaque out to the hardness fraction of the
 * radius, then fading to transparent at the edge (premultiplied alpha). [begin] starts it and [end]
 * draws it with the values set in between.
 */
class GlPrimitive : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        setUniform("u_hardness", 0.5f)
        setUniform("u_color", 1f, 1f, 1f, 1f)
    }

    fun begin() {
        use()
    }

    /**
     * @param hardness the fraction of the radius (0..1) that is drawn opaque
     */
    fun setHardness(hardness: Float) {
        setUniform("u_hardness", hardness)
    }

    fun setColor(red: Float, green: Float, blue: Float, alpha: Float) {
        setUniform("u_color", red, green, blue, alpha)
    }

    /**
     * Draws the dab over the whole viewport.
     */
    fun end() {
        blitToViewPort()
    }

    override fun onUse() {
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    private companion object {
        const val FRAGMENT_SHADER = FRAGMENT_PRECISION + """
uniform float u_hardness;
uniform vec4 u_color;
varying vec2 v_texCoord;
void main() {
    float distanceToCenter = distance(v_texCoord, vec2(0.5)) * 2.0;
    float coverage = 1.0 - smoothstep(min(u_hardness, 0.999), 1.0, distanceToCenter);
    gl_FragColor = vec4(u_color.rgb * u_color.a, u_color.a) * coverage;
}
"""
    }
}
