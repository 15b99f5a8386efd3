package ly.img.android.opengl.canvas

/**
 * A [GlShape] that starts as [shape] (the whole viewport by default) and can be placed with
 * [setShape].
 */
class GlCanvas(shape: GlShapeData, isStatic: Boolean) : GlShape(shape, isStatic) {

    constructor(isStatic: Boolean) : this(DEFAULT_TYPE, isStatic)

    companion object {
        /**
         * The shape a canvas covers when none is given: the whole viewport.
         */
        @JvmField
        val DEFAULT_TYPE: GlShapeData = GlShapeData.FULL_RECT
    }
}
