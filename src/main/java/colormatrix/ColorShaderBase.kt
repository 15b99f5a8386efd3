package colormatrix

import ly.img.android.opengl.canvas.COLOR_MATRIX_FUNCTION
import ly.img.android.opengl.canvas.DEFAULT_VERTEX_SHADER
import ly.img.android.opengl.canvas.FRAGMENT_PRECISION
import ly.img.android.opengl.canvas.GlProgram

/**
 * A shader that draws its image through a 4x4 colour matrix plus a colour offset, like an android
 * ColorMatrix whose offsets are given in 0..1. It starts as the identity.
 */
abstract class ColorShaderBase : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        setMatrix(floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f))
        setOffsets(0f, 0f, 0f, 0f)
    }

    /**
     * Sets the colour matrix from 16 values in row order: row r gives the new channel r (red,
     * green, blue, alpha) from the four old ones.
     */
    fun setMatrix(matrix: FloatArray) {
        val columns = FloatArray(16)
        for (row in 0 until 4) {
            for (column in 0 until 4) {
                columns[column * 4 + row] = matrix[row * 4 + column]
            }
        }
        setUniformMatrix("u_colorMatrix", columns)
    }

    /**
     * Sets the offsets (0..1) added to red, green, blue and alpha after the matrix.
     */
    fun setOffsets(red: Float, green: Float, blue: Float, alpha: Float) {
        setUniform("u_colorOffset", red, green, blue, alpha)
    }

    private companion object {
        const val FRAGMENT_SHADER = FRAGMENT_PRECISION + COLOR_MATRIX_FUNCTION + """
uniform sampler2D u_image;
varying vec2 v_texCoord;
void main() {
    gl_FragColor = applyColorMatrix(texture2D(u_image, v_texCoord));
}
"""
    }
}
