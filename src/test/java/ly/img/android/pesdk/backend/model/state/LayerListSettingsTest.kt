/*
 * Checks that taking the selected layer out of LayerListSettings leaves the other layers in order,
 * clears the selection and reports each step to a change listener. Two minimal layers are added
 * and the top one is selected before it is removed, so the events collected along the way can be
 * compared as one ordered list.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import state.LayerRenderer

@RunWith(RobolectricTestRunner::class)
class LayerListSettingsTest {

    /**
     * A bare layer whose createLayer returns null, so it can sit in the list with no renderer
     * behind it.
     */
    private class Layer : AbsLayerSettings() {
        override fun createLayer(): LayerCallbacks? = null
    }

    @Test
    fun removingTheSelectedLayerKeepsTheOrderEndsTheSelectionAndTellsTheListeners() {
        val session = StateHandler(RuntimeEnvironment.getApplication())
        val layerList = session[LayerListSettings::class]
        val events = mutableListOf<String>()
        val listener = LayerRenderer { events += it }
        layerList.addChangeListener(listener)
        val bottom = Layer()
        val top = Layer()

        layerList.addLayer(bottom)
        layerList.addLayer(top)
        layerList.setSelected(top)
        assertEquals(listOf(bottom, top), layerList.layerSettingsList)
        assertSame(top, layerList.getSelected())

        layerList.removeLayer(top)
        assertEquals(listOf(bottom), layerList.layerSettingsList)
        assertNull(layerList.getSelected())
        // Reading the expected list in order: one LAYER_LIST for each of the two addLayer calls,
        // SELECTED_LAYER for setSelected, then LAYER_LIST and SELECTED_LAYER from the single
        // removeLayer, because the removal also ends the selection.
        assertEquals(
            listOf(
                LayerListSettings.LAYER_LIST, LayerListSettings.LAYER_LIST, LayerListSettings.SELECTED_LAYER,
                LayerListSettings.LAYER_LIST, LayerListSettings.SELECTED_LAYER
            ),
            events
        )
        // The settings hold their session and listeners weakly: both stay reachable to here.
        assertSame(session, layerList.stateHandler)
        // The listener is detached only after every assertion, so none of the expected events can
        // be lost before they are checked.
        layerList.removeCallback(listener)
    }
}
