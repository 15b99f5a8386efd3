package ly.img.android.pesdk.backend.model.state

import configuration.ConfigType
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import state.LayerRenderer

@RunWith(RobolectricTestRunner::class)
class FocusSettingsTest {

    private val session = StateHandler(RuntimeEnvironment.getApplication(), object : SettingsList(ConfigType.PESDK) {})
    private val focus = session[FocusSettings::class]
    private val events = ArrayList<String>()
    // Settings hold their listeners weakly; the test keeps this one.
    private val listener = LayerRenderer { events.add(it) }

    @Test
    fun radiiAreKeptAndClamped() {
        focus.addChangeListener(listener)

        focus.applyFocusParameters(0.3, 0.7, 45f, 0.2, 0.6)
        assertEquals(0.3, focus.focusX, 0.0)
        assertEquals(0.7, focus.focusY, 0.0)
        assertEquals(0.2, focus.ScaledInnerRadius, 1e-9)
        assertEquals(0.6, focus.ScaledOuterRadius, 1e-9)
        assertTrue(events.containsAll(listOf(FocusSettings.POSITION, FocusSettings.GRADIENT_RADIUS)))

        // An inner radius of 0 keeps the outer radius (it was NaN) and reads as the lower bound.
        focus.applyFocusParameters(0.5, 0.5, 0f, 0.0, 0.4)
        assertEquals(0.01, focus.ScaledInnerRadius, 1e-9)
        assertEquals(0.4, focus.ScaledOuterRadius, 1e-9)

        // The outer radius stays at least intensity / 20 outside the inner one, and below 2.5.
        focus.applyFocusParameters(0.5, 0.5, 0f, 0.3, 0.31)
        assertEquals(0.3 + 0.5f / 20f, focus.ScaledOuterRadius, 1e-6)
        focus.applyFocusParameters(0.5, 0.5, 0f, 0.3, 9.0)
        assertEquals(2.5, focus.ScaledOuterRadius, 0.0)
    }
}
