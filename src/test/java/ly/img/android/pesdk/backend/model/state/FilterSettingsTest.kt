/*
 * Checks FilterSettings in a bare StateHandler: intensity is clamped to 0 through 1, and changes
 * reach a listener as event names. After a filter is set the settings report non-defaults, and
 * resetToDefaults restores FilterAsset.NONE at intensity 1.
 */
package ly.img.android.pesdk.backend.model.state

import configuration.ConfigType
import filter.FilterAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import state.LayerRenderer

@RunWith(RobolectricTestRunner::class)
class FilterSettingsTest {

    private val session = StateHandler(RuntimeEnvironment.getApplication(), object : SettingsList(ConfigType.PESDK) {})
    private val filterSettings = session[FilterSettings::class]
    private val events = ArrayList<String>()
    /**
     * The listener only records each event name; the test checks that a name is present, not how
     * often it came or in what order.
     */
    private val listener = LayerRenderer { events.add(it) }

    @Test
    fun intensityIsClampedAndAFilterChangeSendsTheFilterEvent() {
        filterSettings.addChangeListener(listener)

        // 1.5 is clamped down to 1, and -0.2 below is clamped up to 0.
        filterSettings.intensity = 1.5f
        assertEquals(1f, filterSettings.intensity, 0f)
        filterSettings.intensity = -0.2f
        assertEquals(0f, filterSettings.intensity, 0f)
        assertTrue(events.contains("FilterSettings.INTENSITY"))

        val sepia = FilterAsset("sepia", 0.8f)
        filterSettings.filter = sepia
        assertSame(sepia, filterSettings.filter)
        assertTrue(events.contains("FilterSettings.FILTER"))
        // Setting any filter other than the default is enough for hasNonDefaults to hold.
        assertTrue(filterSettings.hasNonDefaults())

        filterSettings.resetToDefaults()
        assertSame(FilterAsset.NONE, filterSettings.filter)
        assertEquals(1f, filterSettings.intensity, 0f)
    }
}
