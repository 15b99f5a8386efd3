/*
 * Drives the photo editor end to end under Robolectric. Each test opens it through the launcher on
 * a 64 x 48 picture of four coloured quadrants, as a host would, then taps menu rows, tool buttons
 * and overlays and checks the menu state, which views are shown, the result the host receives and
 * the pixels of the saved image. Taps idle the main looper so that posted work runs; saving and
 * source errors arrive from other threads, so those steps poll with waitOnMainLooper. Because of
 * the quadrant colours, crops, rotations, flips and placed stickers show up in the saved image's
 * size and its quadrant centres.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import export.ExportResult
import glstandin.StandInGLES20
import glstandin.StandInGLUtils
import glstandin.StandInTextureView
import java.io.File
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import java.util.Calendar
import launcher.dragOnStage
import launcher.openEditor
import launcher.waitOnMainLooper
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import ly.img.android.pesdk.ui.widgets.ChoiceOverlayView
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.InfoOverlayView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stickerresources.StickerIds
import editorui.LayoutIds as MenuIds

/**
 * Native graphics, so that the decoder tells an image from a file that is none; the GL stand-in of
 * stubs/ gives the stage its surface, so the preview renders and saving runs through it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [StandInGLES20::class, StandInGLUtils::class, StandInTextureView::class])
@RunWith(RobolectricTestRunner::class)
class PhotoEditorActivityTest {

    /**
     * Runs every task queued on the main looper; posted work does not run until this is called.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A 64 x 48 image of four quadrants (red top left, green top right, blue bottom left, yellow bottom right), or a file that no decoder reads. */
    private fun source(broken: Boolean): Uri {
        // Separate file names let a broken and a valid source exist side by side in the cache
        // directory.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, if (broken) "broken.jpg" else "editor_test.png")
        if (broken) {
            file.writeText("no image")
        } else {
            val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
            // Quadrant i sits at column i % 2 and row i / 2; for i = 3 (yellow) the rectangle
            // spans x 32 to 64 and y 24 to 48.
            listOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW).forEachIndexed { i, color ->
                Canvas(bitmap).drawRect(i % 2 * 32f, i / 2 * 24f, i % 2 * 32f + 32f, i / 2 * 24f + 24f, Paint().apply { this.color = color })
            }
            // PNG is lossless, so each quadrant keeps its exact colour and later pixel comparisons
            // can use equality.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return Uri.fromFile(file)
    }

    /** Opens the editor the way a host does: through the launcher, then on the intent it started. */
    private fun openThroughLauncher(broken: Boolean = false, broadcastAction: String? = null, configure: SettingsList.() -> Unit = {}): EditorActivity2 {
        // A bare activity plays the host; the launcher starts the editor for a result from it.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        openEditor(host, source(broken), video = false, configure)
        // The launcher only records the started intent; the editor is built from that intent here,
        // as the system would.
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        // Added before the build, so the editor finds the extra when it is created.
        broadcastAction?.let { intent.putExtra(EditorActivity2.EXTRA_BROADCAST_ACTION, it) }
        // A photo source must select the photo editor and not a video one.
        assertEquals(PhotoEditorActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PhotoEditorActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Depth-first search of the view tree; a matching view is returned without searching its
     * children.
     */
    private fun findViews(view: View, type: Class<out View>): List<View> = when {
        type.isInstance(view) -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { findViews(view.getChildAt(it), type) }
        else -> emptyList()
    }

    private fun findView(view: View, type: Class<out View>) = findViews(view, type).firstOrNull()

    /** Taps a view that the window shows, as a user does. */
    private fun tap(view: View) {
        // isShown is true only when the view and all its ancestors are visible and attached, so a
        // tap on a hidden button fails the test instead of clicking a view no user could reach.
        assertTrue(view.isShown)
        view.performClick()
        idle()
    }

    private fun EditorActivity2.button(id: Int) = findViewById<View>(id)

    /** Taps the row of the item with that id in the list. */
    private fun tapItem(list: RecyclerView, id: String) {
        val adapter = list.adapter as OptionAdapter
        // first throws when no row has that id, which fails the test.
        val position = (0 until adapter.itemCount).first { (adapter.getItem(it) as? StringKeyItem)?.identifier == id }
        // RecyclerView binds only rows near the visible range, so the row is scrolled into view
        // before its holder is fetched.
        list.scrollToPosition(position)
        idle()
        tap(list.findViewHolderForAdapterPosition(position)!!.itemView)
        // Advances the clock by a second, so that delayed posts such as panel animations finish
        // before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Opens the transform tool from the main menu and chooses the 1:1 crop. */
    private fun cropSquare(editor: EditorActivity2) {
        tapItem(editor.findViewById(MenuIds.menuList), "imgly_tool_transform")
        tapItem(editor.stateHandler[UiStateMenu::class].currentToolPanel.panelView.findViewById(R.id.optionList), "imgly_crop_1_1")
    }

    /** Taps save and waits for the result that the host gets; returns the image written (a file or a gallery entry). */
    private fun save(editor: EditorActivity2): Bitmap {
        tap(editor.button(R.id.imgly_save_button))
        // The export runs off the main thread; the editor finishes once the result is set.
        waitOnMainLooper { editor.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val result = shadowOf(editor).resultIntent
        assertEquals(ExportResult.Status.EXPORT_DONE.name, result.getStringExtra(ExportResult.EXTRA_STATUS))
        // The content resolver opens both file and content Uris, so this reads a plain file as
        // well as a MediaStore entry.
        return editor.contentResolver.openInputStream(result.getParcelableExtra<Uri>(ExportResult.EXTRA_RESULT_URI)!!).use { BitmapFactory.decodeStream(it) }
    }

    private val Bitmap.size get() = width to height

    /** The colours at the centres of the image's quadrants: top left, top right, bottom left, bottom right. */
    private val Bitmap.quadrants get() = listOf(getPixel(width / 4, height / 4), getPixel(width * 3 / 4, height / 4),
        getPixel(width / 4, height * 3 / 4), getPixel(width * 3 / 4, height * 3 / 4))

    @Test
    fun opensOnTheMainMenuListingTheRegisteredTools() {
        val editor = openThroughLauncher()
        val menuState = editor.stateHandler[UiStateMenu::class]
        assertEquals("imgly_tool_mainmenu", menuState.currentToolData.id)

        val tools = editor.stateHandler[UiConfigMainMenu::class].itemList
        assertTrue(tools.isNotEmpty())
        // One row per registered tool.
        assertEquals(tools.size, editor.findViewById<HorizontalListView>(MenuIds.menuList).adapter!!.itemCount)
        // The quick option row shows its rows: undo and redo, and no video's play or mute on a photo.
        val quickOptions = editor.findViewById<HorizontalListView>(MenuIds.quickOptionList)
        val adapter = quickOptions.adapter as OptionAdapter
        val values = (0 until adapter.itemCount).map { (adapter.getItem(it) as IntegerOptionItem).value }
        // Quick option values 0 and 1 must be present, and 2 and 3 absent on a photo.
        assertTrue(values.containsAll(listOf(0, 1)) && 2 !in values && 3 !in values)
        // Every row is laid out as a child, so none is scrolled off.
        assertEquals(adapter.itemCount, quickOptions.childCount)
    }

    @Test
    fun choosingAToolAttachesItsPanelAndBackLeavesIt() {
        val editor = openThroughLauncher()
        val menuState = editor.stateHandler[UiStateMenu::class]
        val menu = menuState.currentToolPanel as MenuToolPanel

        // Calls the panel's click handler directly, without tapping a row.
        menu.onItemClick(editor.stateHandler[UiConfigMainMenu::class].itemList.findById("imgly_tool_filter", false))
        idle()
        assertEquals("imgly_tool_filter", menuState.currentToolData.id)
        assertTrue(menuState.currentToolPanel.isAttached())
        // Once it is shown, only its panel shows, not the main menu under it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(menuState.currentToolPanel.panelView.isShown)
        assertFalse(editor.findViewById<View>(MenuIds.menuList).isShown)

        @Suppress("DEPRECATION")
        editor.onBackPressed()
        idle()
        // Back from a tool returns to the main menu and shows its list again.
        assertEquals("imgly_tool_mainmenu", menuState.currentToolData.id)
        assertTrue(editor.findViewById<View>(MenuIds.menuList).isShown)
    }

    @Test
    fun backOnTheMainMenuEndsWithACancelledResult() {
        val editor = openThroughLauncher()

        @Suppress("DEPRECATION")
        editor.onBackPressed()
        idle()

        // Back on the main menu finishes with RESULT_CANCELED.
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
    }

    @Test
    fun aBrokenSourceShowsOneErrorOverlay() {
        val editor = openThroughLauncher(broken = true)
        // The source is read on a worker thread; its error events (broken, and so unsupported) come back to the main thread.
        waitOnMainLooper { findView(editor.window.decorView, InfoOverlayView::class.java) != null }
        // Gives any second error event time to arrive, so that the count below would see a
        // duplicate overlay.
        Thread.sleep(200)
        idle()
        assertEquals(1, findViews(editor.window.decorView, InfoOverlayView::class.java).size)
    }

    @Test
    fun theSaveButtonExportsThePhotoAndTheHostGetsTheResult() {
        // Unedited, the saved photo keeps the source size.
        assertEquals(64 to 48, save(openThroughLauncher()).size)
    }

    @Test
    fun aHostsGalleryOutputGetsTheSavedPhotoInItsFolder() {
        // The name pattern's <yyyy> is replaced by the current year, as the expected display name
        // below shows.
        val editor = openThroughLauncher { (this[PhotoEditorSaveSettings::class.java] as PhotoEditorSaveSettings).setOutput("HostFolder", "host_<yyyy>") }
        assertEquals(64 to 48, save(editor).size)
        // single() asserts that exactly one MediaStore row was inserted.
        val entry = shadowOf(editor.contentResolver).insertStatements.single().contentValues
        // The folder is placed under Pictures, and the saved file is a PNG.
        assertEquals(listOf("Pictures/HostFolder", "host_${Calendar.getInstance().get(Calendar.YEAR)}.png"),
            listOf(entry.getAsString(MediaStore.MediaColumns.RELATIVE_PATH), entry.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)))
    }

    @Test
    fun aHostsBroadcastActionGetsTheSavedPhotoAsABroadcast() {
        val editor = openThroughLauncher(broadcastAction = "host.SAVED")
        tap(editor.button(R.id.imgly_save_button))
        // The saved result is sent as a broadcast with the host's action, and the test polls until
        // it appears.
        waitOnMainLooper { shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.any { it.action == "host.SAVED" } }
        assertTrue(editor.isFinishing)
        val result = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.single { it.action == "host.SAVED" }
        assertEquals(ExportResult.Status.EXPORT_DONE.name, result.getStringExtra(ExportResult.EXTRA_STATUS))
        val image = editor.contentResolver.openInputStream(result.getParcelableExtra<Uri>(ExportResult.EXTRA_RESULT_URI)!!).use { BitmapFactory.decodeStream(it) }
        assertEquals(64 to 48, image.size)
    }

    @Test
    fun aSquareCropAcceptedInTheTransformToolIsSaved() {
        val editor = openThroughLauncher()
        cropSquare(editor)
        tap(editor.button(R.id.imgly_accept_button))
        // A 1:1 crop of 64 x 48 keeps the shorter side: 48 x 48.
        assertEquals(48 to 48, save(editor).size)
    }

    /** Opens the transform tool from the main menu, taps [buttons] in it and accepts. */
    private fun transform(editor: EditorActivity2, vararg buttons: Int) {
        tapItem(editor.findViewById(MenuIds.menuList), "imgly_tool_transform")
        // Each button is tapped only while it is shown, and the whole change is then accepted.
        buttons.forEach { tap(editor.button(it)) }
        tap(editor.button(R.id.imgly_accept_button))
    }

    @Test
    fun aRotateInTheTransformToolTurnsTheSavedPicture() {
        val editor = openThroughLauncher()
        transform(editor, R.id.imgly_transform_rotate_button)
        // The rotate button sets 90 degrees, a quarter clockwise in the y-down image: each quadrant moves one corner on clockwise.
        val image = save(editor)
        // Width and height swap, 64 x 48 becoming 48 x 64.
        assertEquals(48 to 64, image.size)
        // Traced: blue moves from bottom left to top left, red from top left to top right, yellow
        // from bottom right to bottom left, green from top right to bottom right.
        assertEquals(listOf(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN), image.quadrants)
    }

    @Test
    fun aFlipInTheTransformToolMirrorsTheSavedPicture() {
        val editor = openThroughLauncher()
        transform(editor, R.id.imgly_transform_flip_button)
        // The flip is horizontal: left and right swap in each row, so green and red trade places,
        // and so do blue and yellow.
        assertEquals(listOf(Color.GREEN, Color.RED, Color.YELLOW, Color.BLUE), save(editor).quadrants)
    }

    @Test
    fun aStickerPlacedOnTheRedQuadrantStaysOnItAfterARotate() {
        val editor = openThroughLauncher()
        tapItem(editor.findViewById(MenuIds.menuList), "imgly_tool_sticker_selection")
        val panel = { editor.stateHandler[UiStateMenu::class].currentToolPanel.panelView }
        tapItem(panel().findViewById(R.id.optionList), "imgly_sticker_category_shapes")
        tapItem(panel().findViewById(StickerIds.stickerList), "imgly_sticker_shapes_badge_01")
        // The new sticker sits in the middle; a finger drags it onto the red quadrant's centre.
        dragOnStage(editor, 0.5f to 0.5f, 0.375f to 0.375f, 0.25f to 0.25f)
        tap(editor.button(R.id.imgly_accept_button))
        transform(editor, R.id.imgly_transform_rotate_button)
        val sticker = editor.stateHandler[AssetConfig::class].findAsset(ImageStickerAsset::class, "imgly_sticker_shapes_badge_01")
        // The sticker's colour is read from the centre of its own bitmap, the point expected over
        // the red quadrant's centre.
        val stickerColor = (sticker as ImageStickerAsset).imageSource.bitmap.let { it.getPixel(it.width / 2, it.height / 2) }
        // Red rotates to the top right, so the sticker shows there, while the other quadrants
        // follow the rotate trace.
        assertEquals(listOf(Color.BLUE, stickerColor, Color.YELLOW, Color.GREEN), save(editor).quadrants)
    }

    @Test
    fun acceptAndCancelShowOnlyWhileAToolIsOpenAndKeepOrRevertItsChange() {
        val editor = openThroughLauncher()
        val transform = editor.stateHandler[TransformSettings::class]
        val buttons = listOf(R.id.imgly_accept_button, R.id.imgly_cancel_button, R.id.imgly_save_button, R.id.imgly_close_button)
        fun shown() = buttons.map { editor.button(it).isShown }
        // Order: accept, cancel, save, close; on the main menu only save and close are shown.
        assertEquals(listOf(false, false, true, true), shown())

        cropSquare(editor)
        assertEquals(listOf(true, true, false, false), shown())
        tap(editor.button(R.id.imgly_cancel_button))
        assertEquals(listOf(false, false, true, true), shown())
        // Cancel reverts the crop, so no fixed aspect remains.
        assertFalse(transform.isFixedAspect)

        cropSquare(editor)
        tap(editor.button(R.id.imgly_accept_button))
        assertEquals(listOf(false, false, true, true), shown())
        // Accept keeps the chosen 1:1 aspect.
        assertEquals("imgly_crop_1_1", transform.aspectAsset.id)
    }

    @Test
    fun closingAnEditedPhotoAsksBeforeItEndsWithACancelledResult() {
        val editor = openThroughLauncher()
        cropSquare(editor)
        tap(editor.button(R.id.imgly_accept_button))

        tap(editor.button(R.id.imgly_close_button))
        // After an edit, close shows a choice overlay and does not finish at once.
        val overlay = findView(editor.window.decorView, ChoiceOverlayView::class.java)
        assertFalse(editor.isFinishing)
        tap(overlay!!.findViewById(R.id.imgly_overlay_positive_button))

        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
        // Confirming ends with a cancelled result, and the status extra says CANCELED.
        assertEquals(ExportResult.Status.CANCELED.name, shadowOf(editor).resultIntent.getStringExtra(ExportResult.EXTRA_STATUS))
    }
}
