package ly.img.android.opengl.canvas

import android.opengl.GLES20
import ly.img.android.pesdk.utils.PointList
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Draws a list of points (0..1 on each axis, y up) as GL points with a program that places a
 * sprite at each of them, as the `a_position` attribute.
 */
class GlPointCanvas {
    private var buffer: FloatBuffer? = null
    private var count = 0

    /**
     * Takes over the points to draw.
     */
    fun setPoints(points: PointList) {
        count = points.size()
        val needed = count * 2
        val current = buffer
        val target = if (current == null || current.capacity() < needed) {
            ByteBuffer.allocateDirect(needed * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        } else current
        target.clear()
        target.put(points.values, 0, needed)
        target.position(0)
        buffer = target
    }

    /**
     * Makes [program] current and binds the points to its `a_position` attribute.
     */
    fun begin(program: GlProgram) {
        program.use()
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glEnableVertexAttribArray(0)
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, buffer)
    }

    fun draw() {
        if (count > 0) {
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count)
        }
    }

    fun end() {
        GLES20.glDisableVertexAttribArray(0)
    }
}
