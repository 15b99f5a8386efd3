/*
 * Checks that the free crop ratio and a newly constructed 1:1 ratio both report the default colour
 * from resources through color2, with no editor, settings or theme set up first.
 */
package ly.img.android.pesdk.backend.model.config

import ly.img.android.pesdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CropRatioConfigTest {

    @Test
    fun theFreeRatioHasTheDefaultColourWithoutAnySetup() {
        val expected = RuntimeEnvironment.getApplication().getColor(R.color.imgly_crop_ratio_default_color)
        assertTrue(CropRatioConfig.FREE.isFree)
        assertEquals(expected, CropRatioConfig.FREE.color2)
        assertEquals(expected, CropRatioConfig("imgly_crop_1_1", 1, 1, false).color2)
    }
}
