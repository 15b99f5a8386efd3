/*
 * Checks how ScaleContext maps relative image values to the screen through an image-to-screen
 * matrix, and maps a screen move back.
 */
package ly.img.android.pesdk.utils

import geometry.Matrix2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScaleContextTest {

    @Test
    fun anImagePositionGoesToTheScreenAndAScreenMoveComesBack() {
        val imageToScreen = Matrix2.obtain().apply {
            postRotate(90f)
            postScale(2f, 2f)
            postTranslate(10f, 20f)
        }
        val context = ScaleContext.obtain()
        context.setTransformation(imageToScreen, 200, 100)
        // (50, 50) on the 200 x 100 image, a width of a tenth of its shorter side.
        context.setSource(0.25, 0.5, 0.1, 0.2, 15f)

        // Traced: rotating (50, 50) by 90° gives (-50, 50), scaling by 2 gives (-100, 100), and
        // translating by (10, 20) gives (-90, 120). The width 10 doubles to 20, and the 15°
        // rotation gains the matrix's 90°.
        assertEquals(-90f, context.destinationX, 1e-3f)
        assertEquals(120f, context.destinationY, 1e-3f)
        assertEquals(20f, context.destinationWidth, 1e-3f)
        assertEquals(105f, context.destinationRotation, 1e-3f)

        context.translate(20f, 0f)
        // A screen move of (20, 0), undone by the scale and rotation only, is (0, -10) image
        // pixels, which is -0.1 of the 100-pixel height.
        assertEquals(0.25, context.x, 1e-6)
        assertEquals(0.4, context.y, 1e-6)

        context.recycle()
        imageToScreen.recycle()
    }
}
