package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import configuration.ConfigType
import java.io.File
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import editorui.LayoutIds as MenuIds

@RunWith(RobolectricTestRunner::class)
class PhotoEditorActivityTest {

    /** A settings list for the photo editor whose source is a small PNG written for the test. */
    private fun editorIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        val png = File(app.cacheDir, "editor_test.png")
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val settingsList = SettingsList(ConfigType.PESDK)
        (settingsList[LoadSettings::class.java] as LoadSettings).source = Uri.fromFile(png)
        return Intent(app, PhotoEditorActivity::class.java)
            .putExtra(EditorActivity2.EXTRA_SETTINGS_LIST, settingsList)
    }

    @Test
    fun opensTheEditorOnTheMainMenuListingTheRegisteredTools() {
        val activity = Robolectric.buildActivity(PhotoEditorActivity::class.java, editorIntent()).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val menuState = activity.stateHandler[UiStateMenu::class]
        assertEquals("imgly_tool_mainmenu", menuState.currentToolData.id)

        val menuList = activity.findViewById<HorizontalListView>(MenuIds.menuList)
        val tools = activity.stateHandler[UiConfigMainMenu::class].itemList
        assertTrue(tools.isNotEmpty())
        assertEquals(tools.size, menuList.adapter!!.itemCount)
    }

    @Test
    fun backOnTheMainMenuCancels() {
        val controller = Robolectric.buildActivity(PhotoEditorActivity::class.java, editorIntent()).setup()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        @Suppress("DEPRECATION")
        controller.get().onBackPressed()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertTrue(controller.get().isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).resultCode)
    }
}
