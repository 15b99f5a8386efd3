package brush

/**
 * The parameters of one brush stroke. Size and minimum size are relative to the longer side of the
 * image; hardness runs from 0 (soft edge) to 1 (hard edge).
 */
class Brush(size: Float, hardness: Float, val color: Int) {

    /**
     * The radius of a dab.
     */
    val size: Double = size.toDouble()

    val hardness: Double = hardness.toDouble()

    /**
     * The distance between two dabs along the stroke: a twentieth of the radius, so the dabs of a
     * line overlap into a smooth stroke.
     */
    val minSize: Double
        get() = size / 20.0
}
