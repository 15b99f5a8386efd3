package ly.img.android.opengl.canvas

import android.opengl.GLES20

/**
 * The vertices a shape starts with: clip-space positions (x, y pairs), the texture coordinate of each
 * vertex (t = 0 is the top of the image) and the GL primitive that draws them.
 */
class GlShapeData private constructor(
    internal val positions: FloatArray,
    internal val textureCoords: FloatArray,
    internal val drawMode: Int
) {

    companion object {
        /**
         * A quad over the whole viewport as a triangle strip: left-bottom, left-top, right-bottom,
         * right-top; the texture fills it upright.
         */
        @JvmField
        val FULL_RECT = GlShapeData(
            floatArrayOf(
                -1f, -1f,
                -1f, 1f,
                1f, -1f,
                1f, 1f
            ),
            floatArrayOf(
                0f, 1f,
                0f, 0f,
                1f, 1f,
                1f, 0f
            ),
            GLES20.GL_TRIANGLE_STRIP
        )
    }
}
