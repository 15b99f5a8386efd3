package launcher

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import configuration.ConfigType
import export.ExportResult
import giphy.ui.GiphyFragment
import gifstandin.StandInGifServer
import glstandin.StandInGLES20
import glstandin.StandInGLUtils
import glstandin.StandInTextureView
import java.io.File
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.activity.EditorActivity2
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.FragmentStickerItem
import mediastandin.StandInMedia
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The host's part: a photo (or video) settings list on the source, set up by [configure], handed to the launcher. */
fun openEditor(host: Activity, source: Uri, video: Boolean, configure: SettingsList.() -> Unit = {}) {
    val settingsList = SettingsList(if (video) ConfigType.VESDK else ConfigType.PESDK)
    (settingsList[LoadSettings::class.java] as LoadSettings).source = source
    settingsList.configure()
    ExportLauncher(host).setSettingsList(settingsList).start(host, 1)
}

/** Opens the photo editor as a host does on a 64 x 48 PNG of [color] named [name], and lets it settle. */
fun openPhotoEditor(name: String, color: Int, configure: SettingsList.() -> Unit = {}): EditorActivity2 {
    val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
    val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    openEditor(host, Uri.fromFile(file), video = false, configure)
    val intent = shadowOf(host).nextStartedActivityForResult.intent
    return Robolectric.buildActivity(PhotoEditorActivity::class.java, intent).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }
}

/** Runs the main looper until [check] holds (20 s at most), while other threads work and report back to it. */
fun waitOnMainLooper(check: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20000
    while (!check() && System.currentTimeMillis() < deadline) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    assertTrue(check())
}

/** A finger's drag over the editor's stage, through [points] given as fractions of the picture shown (0 to 1 across and down). */
fun dragOnStage(editor: EditorActivity2, vararg points: Pair<Float, Float>) {
    val crop = editor.stateHandler[EditorShowState::class].transformedCropRect
    val time = SystemClock.uptimeMillis()
    // The finger moves onto its last point before it lifts there, as a real one does.
    (points.toList() + points.last()).forEachIndexed { i, (x, y) ->
        val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        if (action == MotionEvent.ACTION_UP) Thread.sleep(250) // a drag, not a tap
        val event = MotionEvent.obtain(time, time + i * 16L, action, crop.left + x * crop.width(), crop.top + y * crop.height(), 0)
        editor.findViewById<View>(R.id.imgly_preview).dispatchTouchEvent(event)
        event.recycle()
    }
}

/** The host's part for GIF stickers: their category in the sticker tool, the API key and the API's address. */
fun SettingsList.addGifStickers(apiKey: String?, baseUrl: String) {
    (this[UiConfigSticker::class.java] as UiConfigSticker).stickerLists.add(
        FragmentStickerItem("gif", R.string.pesdk_giphy_title, ImageSource.create(R.drawable.imgly_placeholder), GiphyFragment::class.java))
    (this[GiphySettings::class.java] as GiphySettings).apply { this.apiKey = apiKey; this.baseUrl = baseUrl }
}

/**
 * Starts the editor under Robolectric, the Android host here (see the README):
 * `mvn -B test -Dtest=EditorStart -Deditor.source=FILE [-Deditor.video=true] [-Deditor.gif=true] [-Deditor.png=window.png] [-Deditor.save=true]`.
 * It prints the tools of the main menu and writes what the window shows to a PNG file; with
 * `editor.save` it then taps the save button and prints the result that the host gets. The GL
 * stand-in of stubs/ lets the stage render.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [StandInGLES20::class, StandInGLUtils::class, StandInTextureView::class, StandInMedia.Encoder::class, StandInMedia.PresentationTime::class])
class EditorStart {
    @Test
    fun start() {
        val name = System.getProperty("editor.source") ?: error("Name the source with -Deditor.source=FILE")
        // A name that is no file here is looked up among the test data (src/test/resources).
        val source = File(name).takeIf { it.exists() } ?: File(javaClass.getResource("/$name")!!.toURI())
        val video = System.getProperty("editor.video").toBoolean()
        // Robolectric's media framework reads no file: the stand-in registers what the MP4 holds.
        if (video) StandInMedia.register(source)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The sticker tool gets the GIF category, served by the stand-in on this machine.
        val gifs = if (System.getProperty("editor.gif").toBoolean()) StandInGifServer.start() else null
        openEditor(host, Uri.fromFile(source.absoluteFile), video) { gifs?.let { addGifStickers("local", it.baseUrl) } }

        val intent = shadowOf(host).nextStartedActivityForResult.intent
        @Suppress("UNCHECKED_CAST")
        val editorClass = Class.forName(intent.component!!.className) as Class<out EditorActivity2>
        val editor = Robolectric.buildActivity(editorClass, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The source is read on a worker thread once the editor shows.
        val loadState = editor.stateHandler[LoadState::class]
        for (i in 0 until 500) if (!loadState.isLoaded) Thread.sleep(10).also { shadowOf(Looper.getMainLooper()).idle() }
        println("Source: ${loadState.sourceState}, ${loadState.sourceSize.width} x ${loadState.sourceSize.height}" +
            if (video) ", ${editor.stateHandler[VideoState::class].duration / 1_000_000} ms" else "")

        for (tool in editor.stateHandler[UiConfigMainMenu::class].itemList.filterNotNull()) {
            println("${tool.identifier}\t${tool.name}")
        }
        val window = editor.window.decorView
        val bitmap = Bitmap.createBitmap(window.width.coerceAtLeast(1), window.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        window.draw(android.graphics.Canvas(bitmap))
        val png = File(System.getProperty("editor.png") ?: "window.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window written to $png")
        if (System.getProperty("editor.save").toBoolean()) save(editor)
    }

    /** The host's part of saving: the save button is tapped, and the editor ends with its result. */
    private fun save(editor: EditorActivity2) {
        editor.findViewById<View>(R.id.imgly_save_button).performClick()
        val deadline = System.currentTimeMillis() + 120000
        while (!editor.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val result = shadowOf(editor).resultIntent ?: error("The editor gave no result")
        println("Result ${shadowOf(editor).resultCode}: ${result.getStringExtra(ExportResult.EXTRA_STATUS)}")
        val output = result.getParcelableExtra<Uri>(ExportResult.EXTRA_RESULT_URI) ?: return
        val bytes = File(output.path!!).readBytes()
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        println("Written to $output: " + if (image != null) "${image.width} x ${image.height}" else "${bytes.size} bytes")
    }
}
