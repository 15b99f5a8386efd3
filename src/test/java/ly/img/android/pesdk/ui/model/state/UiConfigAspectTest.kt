/*
 * Builds an aspect config with no arguments and checks that its aspect list resolves crop entries
 * by identifier and that its tool visibility starts at SHOW_TOOL_WHEN_CROP_UNMATCHED. A mode
 * assigned to that property afterwards is read back unchanged.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.ui.panels.item.CropItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UiConfigAspectTest {

    @Test
    fun aspectListFindsTheCropRatiosById() {
        val config = UiConfigAspect()
        // The 16:9 entry must come back as a CropItem, while the reset entry only has to exist,
        // whatever item type it is.
        assertTrue(config.aspectList.findById("imgly_crop_16_9") is CropItem)
        assertNotNull(config.aspectList.findById("imgly_crop_reset"))
        assertEquals(UiConfigAspect.ShowMode.SHOW_TOOL_WHEN_CROP_UNMATCHED, config.toolVisibility)

        config.toolVisibility = UiConfigAspect.ShowMode.SHOW_TOOL_ALWAYS
        assertEquals(UiConfigAspect.ShowMode.SHOW_TOOL_ALWAYS, config.toolVisibility)
    }
}
