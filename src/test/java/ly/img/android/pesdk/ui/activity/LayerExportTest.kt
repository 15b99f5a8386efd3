package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import configuration.ConfigType
import export.ExportResult
import glstandin.StandInGLES20
import glstandin.StandInGLUtils
import glstandin.StandInTextureView
import java.io.File
import java.time.Duration
import launcher.ExportLauncher
import launcher.dragOnStage
import launcher.waitOnMainLooper
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AddPersonalStickerItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import ly.img.android.sdk.config.StickerClass
import org.junit.Assert.assertEquals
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
 * Layers and background removal in the saved photo. The editor is opened through the launcher and
 * driven through its lists and buttons; the GL stand-in of stubs/ renders the stage and the export
 * (it copies bitmaps, so the layers' canvas-drawn textures land in the output, and masks nothing).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [StandInGLES20::class, StandInGLUtils::class, StandInTextureView::class])
@RunWith(RobolectricTestRunner::class)
class LayerExportTest {

    private val photoColor = Color.rgb(0, 160, 0)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun image(name: String, color: Int, width: Int = 320): Uri {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        val bitmap = Bitmap.createBitmap(width, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Opens the editor as a host does, on a [width] x 240 photo of one colour, with the host's [config]. */
    private fun openEditor(width: Int = 320, config: (SettingsList) -> Unit = {}): EditorActivity2 {
        val settingsList = SettingsList(ConfigType.PESDK)
        (settingsList[LoadSettings::class.java] as LoadSettings).source = image("layer_export.png", photoColor, width)
        config(settingsList)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ExportLauncher(host).setSettingsList(settingsList).start(host, 1)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(PhotoEditorActivity::class.java, intent).setup().get().also { idle() }
    }

    private val EditorActivity2.panel get() = stateHandler[UiStateMenu::class].currentToolPanel.panelView

    private fun position(list: RecyclerView, match: (Any) -> Boolean): Int? {
        val adapter = list.adapter as OptionAdapter
        return (0 until adapter.itemCount).firstOrNull { match(adapter.getItem(it)) }
    }

    private fun item(list: RecyclerView, match: (Any) -> Boolean) = (list.adapter as OptionAdapter).getItem(position(list, match)!!)

    /** Taps the visible row of the first matching item. */
    private fun tapItem(list: RecyclerView, match: (Any) -> Boolean) {
        val position = position(list, match)!!
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        tap(list.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    private fun tapId(list: RecyclerView, id: String) = tapItem(list) { (it as? StringKeyItem)?.identifier == id }

    private fun option(value: Int): (Any) -> Boolean = { (it as? IntegerOptionItem)?.value == value }

    private fun tap(view: View) {
        assertTrue(view.isShown)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Taps save and returns the image that the host's result points at. */
    private fun save(editor: EditorActivity2, width: Int = 320): Bitmap {
        tap(editor.findViewById(R.id.imgly_save_button))
        waitOnMainLooper { editor.isFinishing }
        val result = shadowOf(editor).resultIntent
        assertEquals(ExportResult.Status.EXPORT_DONE.name, result.getStringExtra(ExportResult.EXTRA_STATUS))
        @Suppress("DEPRECATION")
        val bytes = File(result.getParcelableExtra<Uri>(ExportResult.EXTRA_RESULT_URI)!!.path!!).readBytes()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size).also { assertEquals(width, it.width) }
    }

    /** Opens the sticker tool from the main menu and taps the first matching category row. */
    private fun openStickers(editor: EditorActivity2, category: (Any) -> Boolean) {
        tapId(editor.findViewById(MenuIds.menuList), "imgly_tool_sticker_selection")
        tapItem(editor.panel.findViewById(R.id.optionList), category)
    }

    /** A sticker in the middle, 0.75 of the shorter side large (x 70 to 250), over the photo. */
    private fun assertStickerInTheMiddle(image: Bitmap, stickerColor: Int) {
        assertEquals(listOf(photoColor, stickerColor, stickerColor, stickerColor, photoColor),
            listOf(60, 80, 160, 240, 260).map { image.getPixel(it, 120) })
    }

    @Test
    fun backgroundRemovalIsOfferedOnceTheStageDrewAndSavesWithAPlacedSticker() {
        val editor = openEditor()
        val quickOptions = editor.findViewById<RecyclerView>(MenuIds.quickOptionList)
        // The stage's first frames decide support (the segmenter stand-in keeps the whole picture).
        waitOnMainLooper { position(quickOptions, option(4)) != null }

        openStickers(editor) { (it as StringKeyItem).identifier == "imgly_sticker_category_shapes" }
        tapId(editor.panel.findViewById(StickerIds.stickerList), "imgly_sticker_shapes_badge_01")
        tap(editor.findViewById(R.id.imgly_accept_button))
        tapItem(quickOptions, option(4))
        assertTrue(editor.stateHandler[BackgroundRemovalSettings::class].removeBackground)

        val sticker = editor.stateHandler[AssetConfig::class].findAsset(ImageStickerAsset::class, "imgly_sticker_shapes_badge_01")
        assertStickerInTheMiddle(save(editor), (sticker as ImageStickerAsset).imageSource.bitmap.let { it.getPixel(it.width / 2, it.height / 2) })
    }

    @Test
    fun aPersonalStickerOffersItsOwnBackgroundRemovalOnceDrawnAndIsSaved() {
        val editor = openEditor { StickerClass().apply { personalStickers = true }.applyOn(it) }
        openStickers(editor) { it is AddPersonalStickerItem }
        // The host's picker answers with an image.
        val picker = shadowOf(editor).nextStartedActivityForResult
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(image("picked.png", Color.RED)))
        idle()

        val options = editor.panel.findViewById<RecyclerView>(R.id.optionList)
        waitOnMainLooper { position(options, option(15)) != null }
        assertEquals("Remove background", (item(options, option(15)) as IntegerOptionItem).name)
        tapItem(options, option(15))
        val sticker = editor.stateHandler[LayerListSettings::class].layerSettingsList.filterIsInstance<ImageStickerLayerSettings>().single()
        assertTrue(sticker.removeBackground)
        tap(editor.findViewById(R.id.imgly_accept_button))
        assertStickerInTheMiddle(save(editor), Color.RED)
    }

    @Test
    fun aTextAndABrushStrokeComeOutWhereTheyWerePlaced() {
        val editor = openEditor()
        tapId(editor.findViewById(MenuIds.menuList), "imgly_tool_text")
        editor.panel.findViewById<EditText>(R.id.imgly_text_input).setText("HHHH")
        tap(editor.findViewById(R.id.imgly_accept_button))
        // The new text's options stay open; accept leaves them.
        tap(editor.findViewById(R.id.imgly_accept_button))

        tapId(editor.findViewById(MenuIds.menuList), "imgly_tool_brush")
        // A finger's stroke across the stage, from image x 10 to 310 at y.
        fun stroke(y: Float) = dragOnStage(editor, 10f / 320 to y / 240, 160f / 320 to y / 240, 310f / 320 to y / 240)
        stroke(220f)
        // A second stroke in red, chosen in the brush colour tool, near the top.
        val red = 0xFFE75050.toInt()
        tapItem(editor.panel.findViewById(R.id.optionList), option(4))
        tapItem(editor.panel.findViewById(R.id.optionList)) { (it as? ColorItem)?.config?.color == red }
        tap(editor.findViewById(R.id.imgly_accept_button))
        stroke(30f)
        tap(editor.findViewById(R.id.imgly_accept_button))

        val image = save(editor)
        // White text, 5 % of the shorter side high, in the middle; the white stroke along its line, the red one along its own.
        assertTrue((140..180).any { image.getPixel(it, 120) == Color.WHITE })
        assertEquals(listOf(photoColor, photoColor), listOf(image.getPixel(160, 100), image.getPixel(160, 140)))
        assertEquals(listOf(Color.WHITE, Color.WHITE, photoColor), listOf(image.getPixel(20, 220), image.getPixel(300, 220), image.getPixel(160, 190)))
        assertEquals(listOf(red, red, photoColor), listOf(image.getPixel(20, 30), image.getPixel(300, 30), image.getPixel(160, 60)))
    }

    @Test
    fun aBrushStrokeOnAPictureWhoseWidthIsNoMultipleOfEightComesOutWhereItWasDrawn() {
        val editor = openEditor(width = 321)
        tapId(editor.findViewById(MenuIds.menuList), "imgly_tool_brush")
        // A stroke down the picture at image x 300.
        dragOnStage(editor, 300f / 321 to 20f / 240, 300f / 321 to 120f / 240, 300f / 321 to 220f / 240)
        tap(editor.findViewById(R.id.imgly_accept_button))
        val image = save(editor, width = 321)
        val white = (0 until 321).filter { image.getPixel(it, 120) == Color.WHITE }
        assertEquals(300, (white.first() + white.last()) / 2)
    }
}
