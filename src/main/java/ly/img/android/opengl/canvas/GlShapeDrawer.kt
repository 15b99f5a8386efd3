package ly.img.android.opengl.canvas

/**
 * A [GlShape] whose vertices are given as ready coordinate arrays and drawn as the GL primitive
 * [type], for example [GlShape.TYPE_QUAD].
 */
class GlShapeDrawer(type: Int, isStatic: Boolean) : GlShape(GlShapeData.FULL_RECT, isStatic) {

    init {
        drawMode = type
    }

    /**
     * Sets the vertices, one x, y pair per vertex in each array.
     *
     * @param vertices clip-space positions, see [GlShape.applyVertices].
     * @param textureCoords the texture coordinates of the vertices.
     * @param textureRectCoords the vertices' place inside a second rect, see [GlShape.mapCoords].
     */
    fun setCoords(vertices: FloatArray, textureCoords: FloatArray, textureRectCoords: FloatArray) {
        setVertexData(vertices.copyOf(), textureCoords.copyOf(), textureRectCoords.copyOf())
    }
}
