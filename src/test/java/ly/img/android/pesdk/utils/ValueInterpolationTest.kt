/*
 * Both calls map 0.5, halfway through 0..1, to the middle of 10..20; the two arrays interleave the
 * two ranges in opposite slot order.
 */
package ly.img.android.pesdk.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class ValueInterpolationTest {

    @Test
    fun mapsAValueFromOneRangeOntoTheOther() {
        assertEquals(15f, ValueInterpolation.scaleRangeFirst(floatArrayOf(10f, 0f, 20f, 1f), 0.5f), 1e-6f)
        assertEquals(15f, ValueInterpolation.scaleRangeSecond(floatArrayOf(0f, 10f, 1f, 20f), 0.5f), 1e-6f)
    }
}
