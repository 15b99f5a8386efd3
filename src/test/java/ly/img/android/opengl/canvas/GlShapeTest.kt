package ly.img.android.opengl.canvas

import android.graphics.RectF
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GlShapeTest {

    // A 200 x 100 viewport; its corners, then its centre and a point a quarter in from the top left.
    private val viewport = RectF(100f, 50f, 300f, 150f)
    private val points = floatArrayOf(
        100f, 150f,
        100f, 50f,
        300f, 150f,
        200f, 100f,
        150f, 75f
    )

    @Test
    fun screenPointsBecomeClipSpaceVerticesAndViewportCoordinates() {
        // The viewport fills clip space with its top at y = 1.
        assertArrayEquals(
            floatArrayOf(-1f, -1f, -1f, 1f, 1f, -1f, 0f, 0f, -0.5f, 0.5f),
            GlShape.applyVertices(points.copyOf(), viewport), 1e-6f
        )
        // As texture coordinates of the viewport the top left corner is 0, 0.
        assertArrayEquals(
            floatArrayOf(0f, 1f, 0f, 0f, 1f, 1f, 0.5f, 0.5f, 0.25f, 0.25f),
            GlShape.mapCoords(points.copyOf(), viewport), 1e-6f
        )
        // A viewport turned upside down, as for drawing into a texture, turns the y axis around.
        val flipped = RectF(viewport.left, viewport.bottom, viewport.right, viewport.top)
        assertArrayEquals(
            floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 0f, 0f, -0.5f, -0.5f),
            GlShape.applyVertices(points.copyOf(), flipped), 1e-6f
        )
    }
}
