package ly.img.android.pesdk.utils

import android.graphics.Matrix
import model.ObjectPool
import model.Recyclable
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Converts a position, two lengths and a rotation between two spaces.
 *
 * The source space is the one of the settings: relative to an image of a reference size, x is a
 * fraction of the image width, y a fraction of its height, and the lengths are fractions of its
 * shorter side. The rotation is in degrees. The transformation maps the image (in pixels) into the
 * destination space, the screen for example: there, positions and lengths are pixels of that space
 * and the rotation is the direction on it.
 *
 * The source values are kept. The destination values are read through the transformation, and
 * written back through its inverse.
 *
 * Get a pooled one with [obtain] and hand it back with [recycle].
 */
class ScaleContext : Recyclable {

    private val transformation = Matrix()
    private val inverted = Matrix()
    private val values = FloatArray(9)
    private val point = FloatArray(2)

    private var referenceWidth = 1
    private var referenceHeight = 1

    /** The scale of the transformation: lengths grow by it. */
    private var scale = 1f
    /** The direction of the transformed x axis, in degrees. */
    private var angle = 0f
    private var mirrored = false

    private var parentScope: Recyclable? = null

    /** Position in the source space: a fraction of the image width. */
    var x = 0.0
    /** Position in the source space: a fraction of the image height. */
    var y = 0.0
    /** First length in the source space, a fraction of the shorter image side. */
    var width = 0.0
    /** Second length in the source space, a fraction of the shorter image side. */
    var height = 0.0
    /** Rotation in the source space, in degrees. */
    var rotation = 0f

    /**
     * Sets the transformation from the image (in pixels) to the destination space, and the size of
     * the image the source values are relative to.
     *
     * @param matrix the transformation; null for none
     */
    fun setTransformation(matrix: Matrix?, width: Int, height: Int) {
        if (matrix != null) {
            transformation.set(matrix)
        } else {
            transformation.reset()
        }
        if (!transformation.invert(inverted)) {
            inverted.reset()
        }
        transformation.getValues(values)
        val determinant = values[Matrix.MSCALE_X] * values[Matrix.MSCALE_Y] -
            values[Matrix.MSKEW_X] * values[Matrix.MSKEW_Y]
        scale = sqrt(abs(determinant))
        mirrored = determinant < 0
        // The first column is where the x axis goes.
        angle = Math.toDegrees(atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]).toDouble()).toFloat()
        referenceWidth = width
        referenceHeight = height
    }

    /**
     * Sets all values of the source space.
     */
    fun setSource(x: Double, y: Double, width: Double, height: Double, rotation: Float) {
        this.x = x
        this.y = y
        this.width = width
        this.height = height
        this.rotation = rotation
    }

    /** Image pixels per unit of a source length. */
    private val referenceLength: Int
        get() = min(referenceWidth, referenceHeight)

    /** The source position in image pixels. */
    val centerX: Float
        get() = (x * referenceWidth).toFloat()

    /** The source position in image pixels. */
    val centerY: Float
        get() = (y * referenceHeight).toFloat()

    /** The source width in image pixels. */
    val baseSize: Float
        get() = (width * referenceLength).toFloat()

    val destinationX: Float
        get() = mapCenter()[0]

    val destinationY: Float
        get() = mapCenter()[1]

    var destinationWidth: Float
        get() = toDestinationLength(width)
        set(value) {
            width = toSourceLength(value)
        }

    var destinationHeight: Float
        get() = toDestinationLength(height)
        set(value) {
            height = toSourceLength(value)
        }

    var destinationRotation: Float
        get() = if (mirrored) angle - rotation else angle + rotation
        set(value) {
            rotation = if (mirrored) angle - value else value - angle
        }

    /**
     * Sets the position, the width and the rotation in the destination space. Left out, the width
     * and the rotation stay.
     */
    fun set(x: Float, y: Float, width: Float = destinationWidth, rotation: Float = destinationRotation) {
        setPosition(x, y)
        destinationWidth = width
        destinationRotation = rotation
    }

    /**
     * Sets the position in the destination space.
     */
    fun setPosition(x: Float, y: Float) {
        point[0] = x
        point[1] = y
        inverted.mapPoints(point)
        this.x = if (referenceWidth != 0) point[0].toDouble() / referenceWidth else 0.0
        this.y = if (referenceHeight != 0) point[1].toDouble() / referenceHeight else 0.0
    }

    /**
     * Moves the position by the given distance of the destination space.
     */
    fun translate(dx: Float, dy: Float) {
        val center = mapCenter()
        setPosition(center[0] + dx, center[1] + dy)
    }

    private fun mapCenter(): FloatArray {
        point[0] = centerX
        point[1] = centerY
        transformation.mapPoints(point)
        return point
    }

    private fun toDestinationLength(length: Double): Float = (length * referenceLength * scale).toFloat()

    private fun toSourceLength(length: Float): Double {
        val factor = referenceLength * scale
        return if (factor != 0f) length / factor.toDouble() else 0.0
    }

    override fun getParent(): Recyclable? = parentScope

    override fun setParent(parent: Recyclable?) {
        parentScope = parent
    }

    /**
     * Back to no transformation, a 1 x 1 reference and zero values.
     */
    override fun reset() {
        setTransformation(null, 1, 1)
        setSource(0.0, 0.0, 0.0, 0.0, 0f)
        parentScope = null
    }

    override fun recycle() {
        POOL.release(this)
    }

    companion object {
        private val POOL = ObjectPool(100) { ScaleContext() }

        /**
         * @return a context from the pool, without transformation and with zero values.
         */
        @JvmStatic
        fun obtain(): ScaleContext = POOL.acquire()
    }
}
