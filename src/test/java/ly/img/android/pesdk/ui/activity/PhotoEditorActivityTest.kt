package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import java.io.File
import launcher.openEditor
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.InfoOverlayView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import editorui.LayoutIds as MenuIds

/** Native graphics, so that the decoder tells an image from a file that is none. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class PhotoEditorActivityTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A small image file, or a file that no decoder reads. */
    private fun source(broken: Boolean): Uri {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, if (broken) "broken.jpg" else "editor_test.png")
        if (broken) {
            file.writeText("no image")
        } else {
            val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return Uri.fromFile(file)
    }

    /** Opens the editor the way a host does: through the launcher, then on the intent it started. */
    private fun openThroughLauncher(broken: Boolean = false): EditorActivity2 {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        openEditor(host, source(broken), video = false)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(PhotoEditorActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PhotoEditorActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun findView(view: View, type: Class<out View>): View? {
        if (type.isInstance(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findView(view.getChildAt(i), type)?.let { return it }
        return null
    }

    @Test
    fun opensOnTheMainMenuListingTheRegisteredTools() {
        val editor = openThroughLauncher()
        val menuState = editor.stateHandler[UiStateMenu::class]
        assertEquals("imgly_tool_mainmenu", menuState.currentToolData.id)

        val tools = editor.stateHandler[UiConfigMainMenu::class].itemList
        assertTrue(tools.isNotEmpty())
        assertEquals(tools.size, editor.findViewById<HorizontalListView>(MenuIds.menuList).adapter!!.itemCount)
    }

    @Test
    fun choosingAToolAttachesItsPanelAndBackLeavesIt() {
        val editor = openThroughLauncher()
        val menuState = editor.stateHandler[UiStateMenu::class]
        val menu = menuState.currentToolPanel as MenuToolPanel

        menu.onItemClick(editor.stateHandler[UiConfigMainMenu::class].itemList.findById("imgly_tool_filter", false))
        idle()
        assertEquals("imgly_tool_filter", menuState.currentToolData.id)
        assertTrue(menuState.currentToolPanel.isAttached())

        @Suppress("DEPRECATION")
        editor.onBackPressed()
        idle()
        assertEquals("imgly_tool_mainmenu", menuState.currentToolData.id)
    }

    @Test
    fun backOnTheMainMenuEndsWithACancelledResult() {
        val editor = openThroughLauncher()

        @Suppress("DEPRECATION")
        editor.onBackPressed()
        idle()

        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
    }

    @Test
    fun aBrokenSourceShowsTheErrorOverlay() {
        val editor = openThroughLauncher(broken = true)
        // The source is read on a worker thread; its error event comes back to the main thread.
        val deadline = System.currentTimeMillis() + 5000
        while (findView(editor.window.decorView, InfoOverlayView::class.java) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            idle()
        }
        assertNotNull(findView(editor.window.decorView, InfoOverlayView::class.java))
    }
}
