/*
 * Exercises the pooled geometry types. Matrix2 inversion must map a point back. MultiRect fitting,
 * moving, aspect and margin changes are checked with worked numbers. GlContextHolder must hand its
 * recyclables back to their pool once, and ImageSize must survive a Parcel with its bitmap config
 * counted in equality.
 */
package geometry

import android.graphics.Bitmap
import android.os.Parcel
import model.ImageSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeometryTest {

    @Test
    fun theInvertedMatrixMapsAMappedPointBack() {
        // Rotation about (10, 20), then scale and translation, so that the inverse is not trivial.
        // mapPoints maps the array in place.
        val matrix = Matrix2.obtain().apply {
            setRotate(30f, 10f, 20f)
            postScale(2f, 3f)
            postTranslate(5f, -7f)
        }
        val point = floatArrayOf(3f, 4f)
        matrix.mapPoints(point)
        // Guards against a mapping that leaves the point where it was, which would make the round
        // trip prove nothing.
        assertNotEquals(3f, point[0], 0.1f)

        val inverted = matrix.createInverted()
        inverted.mapPoints(point)
        assertEquals(3f, point[0], 1e-3f)
        assertEquals(4f, point[1], 1e-3f)
        // Both matrices go back to their pool after use.
        inverted.recycle()
        matrix.recycle()
    }

    @Test
    fun aCropRectIsFittedCentredAndMovedAndScaledByItsRules() {
        // 2:1 into a square view: full width, centred vertically; with fill it covers the view.
        val fit = MultiRect.generateCenteredRect(2.0, 1.0, 100.0, 100.0)
        // 2:1 in 100 x 100 gives width 100 and height 50, with top (100 - 50) / 2 = 25.
        assertEquals(MultiRect.obtain(0f, 25f, 100f, 75f), fit)
        val fill = MultiRect.generateCenteredRect(MultiRect.obtain(), 2.0, 1.0, 100.0, 100.0, true)
        // Filling gives height 100 and width 200, with left (100 - 200) / 2 = -50.
        assertEquals(MultiRect.obtain(-50f, 0f, 150f, 100f), fill)

        // setCenter moves without resizing; scale works about the origin; the aspect setters keep the centre.
        fit.setCenter(10f, 10f)
        // Centre (10, 10) with size 100 x 50 gives left 10 - 50 = -40 and top 10 - 25 = -15.
        assertEquals(MultiRect.obtain(-40f, -15f, 60f, 35f), fit)
        fit.scale(2f)
        assertEquals(200f, fit.width, 0f)
        // Width 200 is kept and height becomes 200 / 4 = 50, about centre y 50, so it spans 25 to
        // 75.
        fill.setAspectHeight(4.0)
        assertEquals(MultiRect.obtain(-50f, 25f, 150f, 75f), fill)
        fill.left = 0f
        fill.addMargin(10f)
        // After left = 0 the rect spans 0 to 150 by 25 to 75, and the margin grows each side by
        // 10.
        assertEquals(MultiRect.obtain(-10f, 15f, 160f, 85f), fill)
    }

    @Test
    fun aHolderHandsItsObjectsBackToTheirPoolsOnce() {
        val holder = GlContextHolder.obtain()
        val rect = MultiRect.obtainIn(holder, MultiRect.obtain(1f, 2f, 3f, 4f))
        holder.recyclables.add(rect)
        assertSame(holder, rect.parent)
        // Recycling the holder returns rect to MultiRect's pool.
        holder.recycle()

        // Recycled once, reset, and handed out again (twice would hand it to two users).
        assertSame(rect, MultiRect.obtain())
        assertEquals(0f, rect.width(), 0f)
        assertNotSame(rect, MultiRect.obtain())
    }

    @Test
    fun anImageSizeIsAValueThatSurvivesAParcel() {
        // ALPHA_8 makes this size differ from the default-config 640 x 480 at the end of the test.
        val size = ImageSize(640, 480, Bitmap.Config.ALPHA_8)
        val parcel = Parcel.obtain()
        parcel.writeParcelable(size, 0)
        parcel.setDataPosition(0)
        val copy = parcel.readParcelable<ImageSize>(ImageSize::class.java.classLoader)
        assertEquals(size, copy)
        // 640 / 480 = 4 / 3.
        assertEquals(4.0 / 3.0, copy!!.aspectRatio, 1e-9)
        assertNotEquals(size, ImageSize(640, 480))
        parcel.recycle()
    }
}
