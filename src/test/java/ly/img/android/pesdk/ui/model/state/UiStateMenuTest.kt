/*
 * Drives the menu state through a fresh StateHandler in each test, against a tool registry that
 * every handler shares. Before each test the default assets and two test tools built on a minimal
 * panel are registered. openMenu then attaches a listener that records each event name in order.
 * From there the tests check registry lookups, the start on the main menu, the order of events for
 * push and leave, popping back to ground, the fall back for an unknown id, and the main menu's
 * items and quick options.
 */
package ly.img.android.pesdk.ui.model.state

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import app.assets.defaults.DefaultAssetRegistrar
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import state.LayerRenderer
import tools.ToolData

@RunWith(RobolectricTestRunner::class)
class UiStateMenuTest {

    /**
     * Layout 0, an empty detach and animators with no values are enough for the menu to create,
     * show and remove this panel without any layout of its own.
     */
    class TestPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
        override fun getLayoutResource() = 0
        override fun onDetached() {}
        override fun createShowAnimator(view: View): Animator = ValueAnimator()
        override fun createExitAnimator(view: View): Animator = ValueAnimator()
    }

    /**
     * JUnit makes a new instance for each test, so this list only holds the events of the running
     * test until it is cleared.
     */
    private val events = ArrayList<String>()
    private val listener = LayerRenderer { events.add(it) }

    @Before
    fun registerTools() {
        // The main menu is registered as the editor registers it: the registry is shared.
        DefaultAssetRegistrar.registerAll(StateHandler(RuntimeEnvironment.getApplication()))
        // Both test tools map to TestPanel. They are registered again before every test, so
        // pushToolById and findPanel can resolve their ids whatever order the tests run in.
        UiState.panelKey(ToolData("test_tool_a", TestPanel::class.java))
        UiState.panelKey(ToolData("test_tool_b", TestPanel::class.java))
    }

    private fun openMenu(): UiStateMenu {
        val stateHandler = StateHandler(RuntimeEnvironment.getApplication())
        // The listener is attached only after the model has been created, so events holds nothing
        // but what the calls made later in the test send.
        return stateHandler.getStateModel(UiStateMenu::class.java).also { it.addChangeListener(listener) }
    }

    @Test
    fun registryFindsToolsById() {
        assertEquals(TestPanel::class.java, UiState.findPanel("test_tool_a")!!.panelClass)
        assertNull(UiState.findPanel("no_such_tool"))
    }

    @Test
    fun startsOnTheMainMenu() {
        val menu = openMenu()
        assertEquals("imgly_tool_mainmenu", menu.currentToolData.id)
        assertTrue(menu.isOnMainMenu)
        assertTrue(menu.currentToolPanel is MenuToolPanel)
    }

    @Test
    fun pushAndLeaveSendTheirEvents() {
        val menu = openMenu()
        menu.pushToolById("test_tool_a")
        assertEquals("test_tool_a", menu.currentToolData.id)
        // A push sends the stack change first and the enter event after it.
        assertEquals(listOf("UiStateMenu.TOOL_STACK_CHANGED", "UiStateMenu.ENTER_TOOL"), events)

        events.clear()
        menu.leaveCurrentTool(false)
        assertEquals("imgly_tool_mainmenu", menu.currentToolData.id)
        assertEquals(
            listOf(
                "UiStateMenu.ACCEPT_AND_LEAVE", "UiStateMenu.TOOL_STACK_CHANGED",
                "UiStateMenu.LEAVE_TOOL", "UiStateMenu.ENTER_GROUND"
            ),
            events
        )
    }

    @Test
    fun popToGroundEmptiesTheStack() {
        val menu = openMenu()
        menu.pushToolById("test_tool_a")
        menu.pushToolById("test_tool_b")
        // Three entries: the main menu at the bottom and the two pushed tools above it.
        // popToGround leaves just the main menu.
        assertEquals(3, menu.toolStack.size)
        events.clear()
        menu.popToGround()
        assertEquals(1, menu.toolStack.size)
        assertEquals("imgly_tool_mainmenu", menu.currentToolData.id)
        assertTrue(events.contains("UiStateMenu.ENTER_GROUND"))
    }

    @Test
    fun unknownToolGoesBackToGround() {
        val menu = openMenu()
        menu.pushToolById("test_tool_a")
        // Replacing the open tool with an id that was never registered ends on the main menu, not
        // on the tool that was open.
        menu.replaceWithToolById("no_such_tool")
        assertTrue(menu.isOnMainMenu)
    }

    @Test
    fun mainMenuConfigListsToolsAndQuickOptions() {
        // A handler of its own with no video session, which is why the quick option values below
        // skip 2 and 3.
        val config = StateHandler(RuntimeEnvironment.getApplication()).getStateModel(UiConfigMainMenu::class.java)
        assertEquals("imgly_tool_transform", config.itemList.findById("imgly_tool_transform", false)!!.identifier)
        // Not a video session: no play or pause (2) and no mute (3).
        assertEquals(listOf(0, 1, 4), config.itemSource.map { it.value })
    }
}
