package brushmodel

import brush.Brush

/**
 * One stroke of a painting: the brush it is drawn with and its points, relative to the image (0..1
 * on each axis). A chunk is closed once its stroke has ended; then its points no longer change.
 */
class BrushChunk(val brush: Brush) {

    val points = Points()

    @Volatile
    private var closed = false

    fun isClosed(): Boolean = closed

    /**
     * Ends the stroke.
     */
    fun close() {
        closed = true
    }

    /**
     * The points of a stroke, stored as x, y pairs.
     */
    class Points {
        private var values = FloatArray(64)
        private var count = 0

        @Synchronized
        fun add(x: Float, y: Float) {
            if (values.size < (count + 1) * 2) {
                values = values.copyOf(values.size * 2)
            }
            values[count * 2] = x
            values[count * 2 + 1] = y
            count++
        }

        /**
         * @return the number of points
         */
        @Synchronized
        fun size(): Int = count

        /**
         * @return the number of points
         */
        fun count(): Int = size()

        /**
         * Writes point [index] into [out] and returns it.
         */
        @Synchronized
        fun getPoint(index: Int, out: FloatArray): FloatArray {
            out[0] = values[index * 2]
            out[1] = values[index * 2 + 1]
            return out
        }

        /**
         * @return a new array with point [index]
         */
        fun getPoint(index: Int): FloatArray = getPoint(index, FloatArray(2))
    }
}
