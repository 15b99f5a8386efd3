package ly.img.android.opengl.canvas

import android.graphics.Matrix
import android.graphics.RectF
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Vertices in a GL buffer, drawn with a [GlProgram].
 *
 * Each vertex has three x, y pairs, bound to the program attributes `a_position` (clip space),
 * `a_texCoord` (the shape's own texture coordinate, t = 0 at the top) and `a_textureRectCoord` (the
 * vertex's place inside a second rect, see [GlLayerRect.setTextureRect]; by default inside the
 * viewport). Rects and points are given in screen space (y down); a viewport rect is the part of
 * that space that fills the GL viewport.
 *
 * Use: [enable] with a program, [draw] (once or more), [disable]. All GL work runs on the GL thread.
 *
 * @param shape the vertices to start with.
 * @param isStatic true if the vertices are set once, false if they change from draw to draw (this
 * picks the buffer usage).
 */
open class GlShape(shape: GlShapeData, private val isStatic: Boolean) : GlObject() {

    constructor(isStatic: Boolean) : this(GlShapeData.FULL_RECT, isStatic)

    internal var drawMode: Int = shape.drawMode

    private var positions: FloatArray = shape.positions.copyOf()
    private var textureCoords: FloatArray = shape.textureCoords.copyOf()
    private var textureRectCoords: FloatArray = shape.textureCoords.copyOf()

    private var vertexBuffer: FloatBuffer? = null
    private var bufferHandle = 0
    private var bufferCapacity = 0
    private var isDirty = true

    /**
     * Makes the shape the corners of [rect], moved by [matrix] if given, placed in [viewport]. The
     * texture of the program fills the rect; the second coordinates become the corners' place in the
     * viewport.
     */
    fun setShape(rect: RectF, matrix: Matrix?, viewport: RectF) {
        val vertices = cornerPoints(rect, matrix)
        val coords = vertices.copyOf()
        setVertexData(
            applyVertices(vertices, viewport),
            GlShapeData.FULL_RECT.textureCoords.copyOf(),
            mapCoords(coords, viewport)
        )
    }

    /**
     * Makes [program] current and binds the vertices to its attributes.
     */
    fun enable(program: GlProgram) {
        program.use()
        bindBuffer()
        val stride = FLOATS_PER_VERTEX * FLOAT_SIZE
        for (attribute in 0 until ATTRIBUTE_COUNT) {
            GLES20.glEnableVertexAttribArray(attribute)
            GLES20.glVertexAttribPointer(attribute, 2, GLES20.GL_FLOAT, false, stride, attribute * 2 * FLOAT_SIZE)
        }
    }

    /**
     * Draws the vertices with the program given to [enable].
     */
    fun draw() {
        if (isDirty) {
            bindBuffer()
        }
        GLES20.glDrawArrays(drawMode, 0, positions.size / 2)
    }

    /**
     * Unbinds what [enable] bound.
     */
    fun disable() {
        for (attribute in 0 until ATTRIBUTE_COUNT) {
            GLES20.glDisableVertexAttribArray(attribute)
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }

    /**
     * Sets the three coordinate sets; all hold one x, y pair per vertex.
     */
    protected fun setVertexData(positions: FloatArray, textureCoords: FloatArray, textureRectCoords: FloatArray) {
        require(textureCoords.size == positions.size && textureRectCoords.size == positions.size) {
            "Every vertex needs a position and both texture coordinates"
        }
        this.positions = positions
        this.textureCoords = textureCoords
        this.textureRectCoords = textureRectCoords
        isDirty = true
    }

    /**
     * Replaces the second coordinates only.
     */
    protected fun setTextureRectCoords(textureRectCoords: FloatArray) {
        require(textureRectCoords.size == positions.size) { "One texture rect coordinate per vertex is needed" }
        this.textureRectCoords = textureRectCoords
        isDirty = true
    }

    private fun bindBuffer() {
        if (bufferHandle == 0) {
            val handles = IntArray(1)
            GLES20.glGenBuffers(1, handles, 0)
            bufferHandle = handles[0]
            bufferCapacity = 0
            isDirty = true
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferHandle)
        if (isDirty) {
            isDirty = false
            val vertexCount = positions.size / 2
            val floatCount = vertexCount * FLOATS_PER_VERTEX
            var buffer = vertexBuffer
            if (buffer == null || buffer.capacity() < floatCount) {
                buffer = ByteBuffer.allocateDirect(floatCount * FLOAT_SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer()
                vertexBuffer = buffer
            }
            buffer!!.clear()
            for (vertex in 0 until vertexCount) {
                buffer.put(positions, vertex * 2, 2)
                buffer.put(textureCoords, vertex * 2, 2)
                buffer.put(textureRectCoords, vertex * 2, 2)
            }
            buffer.flip()
            if (floatCount > bufferCapacity) {
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, floatCount * FLOAT_SIZE, buffer,
                    if (isStatic) GLES20.GL_STATIC_DRAW else GLES20.GL_DYNAMIC_DRAW)
                bufferCapacity = floatCount
            } else {
                GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, floatCount * FLOAT_SIZE, buffer)
            }
        }
    }

    override fun onRelease() {
        if (bufferHandle != 0) {
            GLES20.glDeleteBuffers(1, intArrayOf(bufferHandle), 0)
            bufferHandle = 0
        }
        bufferCapacity = 0
        isDirty = true
    }

    companion object {
        private const val FLOAT_SIZE = 4
        private const val FLOATS_PER_VERTEX = 6

        /**
         * The primitive that draws four vertices as a quad.
         */
        const val TYPE_QUAD = GLES20.GL_TRIANGLE_STRIP

        /**
         * Maps screen points (x, y pairs, in place) to texture coordinates of [viewport]: its left
         * and top sides become 0, its right and bottom sides 1. A viewport with top below bottom
         * turns the y axis around.
         *
         * @return coords
         */
        @JvmStatic
        fun mapCoords(coords: FloatArray, viewport: RectF): FloatArray {
            val width = viewport.width()
            val height = viewport.height()
            for (i in 0 until coords.size - 1 step 2) {
                coords[i] = (coords[i] - viewport.left) / width
                coords[i + 1] = (coords[i + 1] - viewport.top) / height
            }
            return coords
        }

        /**
         * Maps screen points (x, y pairs, in place) to GL clip space so that [viewport] fills the GL
         * viewport: its left side becomes x = -1, its right side 1, its top side y = 1 and its bottom
         * side -1. A viewport with top below bottom turns the y axis around.
         *
         * @return vertices
         */
        @JvmStatic
        fun applyVertices(vertices: FloatArray, viewport: RectF): FloatArray {
            mapCoords(vertices, viewport)
            for (i in 0 until vertices.size - 1 step 2) {
                vertices[i] = vertices[i] * 2f - 1f
                vertices[i + 1] = 1f - vertices[i + 1] * 2f
            }
            return vertices
        }

        /**
         * Scales x, y pairs in place: x by [scaleX], y by [scaleY].
         *
         * @return coords
         */
        @JvmStatic
        fun scaleCoords(coords: FloatArray, scaleX: Float, scaleY: Float): FloatArray {
            for (i in 0 until coords.size - 1 step 2) {
                coords[i] *= scaleX
                coords[i + 1] *= scaleY
            }
            return coords
        }

        /**
         * The corners of [rect] in the vertex order of [GlShapeData.FULL_RECT], moved by [matrix].
         */
        internal fun cornerPoints(rect: RectF, matrix: Matrix?): FloatArray {
            val points = floatArrayOf(
                rect.left, rect.bottom,
                rect.left, rect.top,
                rect.right, rect.bottom,
                rect.right, rect.top
            )
            matrix?.mapPoints(points)
            return points
        }
    }
}
