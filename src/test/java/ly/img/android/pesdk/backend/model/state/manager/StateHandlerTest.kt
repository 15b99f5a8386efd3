/*
 * Exercises StateHandler around its settings: carrying values through a Parcel and back out of a
 * session dump, undo and redo through HistoryState, delivery of a settings change to a registered
 * Rox operation, and license gating. Each test builds its own session from a fresh PESDK or VESDK
 * SettingsList. Settings are always read back through the session, so the values checked are the
 * ones the session holds.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import configuration.ConfigType
import configuration.ToolType
import licensing.LicenseChecker
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState
import ly.img.android.pesdk.backend.model.state.CanvasSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import state.LayerRenderer

@RunWith(RobolectricTestRunner::class)
class StateHandlerTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * A new list on every call, so no test sees another's values.
     */
    private fun photoSettings() = SettingsList(ConfigType.PESDK)

    @Test
    fun aSettingsListCarriesItsValuesThroughAParcelIntoTheEditorSession() {
        val hostList = photoSettings()
        (hostList.getSettingsByClass(CanvasSettings::class.java) as CanvasSettings).autoSelectSprites = false
        hostList.get(BackgroundRemovalState::class.java) // a state: it stays out of the Parcel

        val parcel = Parcel.obtain()
        hostList.writeToParcel(parcel, 0)
        // Parcel reads start from the current position, which must be rewound to 0 after writing.
        parcel.setDataPosition(0)
        val session = StateHandler(context, SettingsList.CREATOR.createFromParcel(parcel))

        assertEquals(ConfigType.PESDK, session.config)
        assertFalse(session[CanvasSettings::class].autoSelectSprites)

        // A change made inside the session must reach the dump that createSettingsListDump builds,
        // then survive a second Parcel trip into a new session.
        session[ColorAdjustmentSettings::class].contrast = 0.25f
        val dump = Parcel.obtain()
        session.createSettingsListDump().writeToParcel(dump, 0)
        dump.setDataPosition(0)
        val next = StateHandler(context, SettingsList.CREATOR.createFromParcel(dump))
        assertEquals(0.25f, next[ColorAdjustmentSettings::class].contrast)
        // The value set on the host list is still there two hops later.
        assertFalse(next[CanvasSettings::class].autoSelectSprites)
    }

    @Test
    fun undoAndRedoRestoreAValueAndSayTheSettingsWereReverted() {
        val session = StateHandler(context, photoSettings())
        val adjustments = session[ColorAdjustmentSettings::class]
        val events = mutableListOf<String>()
        val listener = LayerRenderer { events += it }
        adjustments.addChangeListener(listener)
        val history = session[HistoryState::class]
        // Only ColorAdjustmentSettings are saved and restored by the history calls below.
        val tracked = arrayOf<Class<out Settings>>(ColorAdjustmentSettings::class.java)

        // The first save records contrast 0, and the second records 0.5 after the change, so there
        // is one step to undo.
        history.saveState(1, tracked)
        adjustments.contrast = 0.5f
        history.saveState(1, tracked)
        assertTrue(history.canUndo(1))

        // Undo restores the saved 0 and sends STATE_REVERTED to the settings' listeners.
        history.undo(1, tracked)
        assertEquals(0f, adjustments.contrast)
        assertTrue("ColorAdjustmentSettings.STATE_REVERTED" in events)
        assertTrue(history.canRedo(1))

        // Redo brings back 0.5 and leaves nothing more to redo.
        history.redo(1)
        assertEquals(0.5f, adjustments.contrast)
        assertFalse(history.canRedo(1))
        // The settings hold their session and listeners weakly: both stay reachable to here.
        assertSame(session, adjustments.stateHandler)
        adjustments.removeCallback(listener)
    }

    @Test
    fun aSettingsChangeReachesARegisteredObjectThroughTheTableItsFactoryMapNames() {
        val session = StateHandler(context, photoSettings())
        val changed = mutableListOf<RoxOperation>()
        // The operation is bound to the session and given a callback before it is registered, so
        // any change it reacts to is recorded in changed.
        val operation = RoxClarityOperation()
        operation.bindStateHandler(session)
        operation.setCallback(object : RoxOperation.Callback {
            override fun onOperationChanged(operation: RoxOperation) {
                changed += operation
            }
        })
        session.register(operation)

        session[ColorAdjustmentSettings::class].contrast = 0.3f
        // A contrast change does not reach the clarity operation.
        assertTrue(changed.isEmpty())
        // The clarity table of AdjustOperationRegistry calls at once, on the sending thread.
        session[ColorAdjustmentSettings::class].clarity = 0.5f
        assertEquals(listOf<RoxOperation>(operation), changed)
    }

    @Test(expected = LicenseChecker.FeatureNotLicensedException::class)
    fun aGatedFeatureIsRefused() {
        // On VESDK, TRIM is supported but not licensed, so requireFeature throws the
        // FeatureNotLicensedException this test expects.
        val session = StateHandler(context, SettingsList(ConfigType.VESDK))
        assertTrue(session.isSupported(ToolType.TRIM))
        assertFalse(session.isLicensed(ToolType.TRIM))
        LicenseChecker.requireFeature(ToolType.TRIM)
    }
}
