/*
 * Checks a composition config built with no arguments. Clip adding and isAllowed both start true
 * and turn false together once clip adding is switched off, and its two quick option lists carry
 * the integer values the panels are expected to use.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UiConfigCompositionTest {

    @Test
    fun addingClipsDecidesWhetherCompositionIsAllowed() {
        val config = UiConfigComposition()
        assertTrue(config.canAddVideos())
        assertTrue(config.isAllowed)

        // Only setCanAddVideos is called, so the change of isAllowed that follows has to come from
        // that one setting.
        config.setCanAddVideos(false)
        assertFalse(config.canAddVideos())
        assertFalse(config.isAllowed)
    }

    @Test
    fun quickOptionsCarryThePanelIds() {
        val config = UiConfigComposition()
        // Only toggle items are kept, so [0, 1, 2] is the values of the toggles in list order,
        // with plain option items left out.
        val playPause = config.quickOptionList.filterIsInstance<ToggleOptionItem>().map { it.value }
        assertEquals(listOf(0, 1, 2), playPause)
        assertTrue(config.trimQuickOptionList.any { it.value == 3 })
        // The trim list has to hold an item with value 3 of any type and, apart from that, a
        // toggle item with value 2.
        assertTrue(config.trimQuickOptionList.any { it is ToggleOptionItem && it.value == 2 })
    }
}
