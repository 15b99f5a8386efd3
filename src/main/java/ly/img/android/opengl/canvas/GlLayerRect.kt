package ly.img.android.opengl.canvas

import android.graphics.Matrix
import android.graphics.RectF

/**
 * A textured quad for a layer: [setShape] places it in the viewport, and [setTextureRect] tells the
 * program where each corner lies inside a second rect (for example the input image the layer is
 * blended with, or the crop it is clipped to), as `a_textureRectCoord`.
 */
class GlLayerRect : GlShape(GlShapeData.FULL_RECT, false) {

    /**
     * Gives each corner of [rect], moved by [matrix] if given, its place inside [textureRect]: 0 at
     * the left and top sides of [textureRect], 1 at the right and bottom sides. [rect] and [matrix]
     * are those given to [setShape], so the corners match.
     */
    fun setTextureRect(rect: RectF, matrix: Matrix?, textureRect: RectF) {
        setTextureRectCoords(mapCoords(cornerPoints(rect, matrix), textureRect))
    }
}
