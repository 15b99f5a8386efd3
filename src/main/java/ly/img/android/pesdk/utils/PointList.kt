package ly.img.android.pesdk.utils

import android.graphics.Matrix

/**
 * A growing list of x, y points in one float array, as handed to GL.
 */
class PointList {
    var values = FloatArray(256)
        private set
    private var count = 0

    fun clear() {
        count = 0
    }

    /**
     * Adds the point in the first two entries of [point].
     */
    fun add(point: FloatArray) {
        if (values.size < (count + 1) * 2) {
            values = values.copyOf(values.size * 2)
        }
        values[count * 2] = point[0]
        values[count * 2 + 1] = point[1]
        count++
    }

    /**
     * Maps every point with [matrix].
     */
    fun transform(matrix: Matrix) {
        matrix.mapPoints(values, 0, values, 0, count)
    }

    /**
     * @return the number of points
     */
    fun size(): Int = count
}
