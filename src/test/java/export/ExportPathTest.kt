/*
 * Exports a photo from a PESDK StateHandler session and reads the written file back. Each test
 * sets the source in LoadSettings and the output uri in PhotoEditorSaveSettings, then calls
 * export. export runs exportToDestination and startExport, and it pumps the main looper until the
 * export callback reports the uri. The checks cover the file signature, the pixel size and sampled
 * colours, compared with a tolerance so that JPEG loss does not fail them.
 */
package export

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import app.AppContext
import configuration.ConfigType
import glstandin.StandInGLES20
import glstandin.StandInGLUtils
import java.io.File
import java.io.FileOutputStream
import kotlin.math.abs
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.constant.ImageExportFormat
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The headless export of a photo, through the editor's own path: output place, then the render
 * chain on an off-screen GL thread with the saver. The GL driver is the test stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [StandInGLES20::class, StandInGLUtils::class])
class ExportPathTest {

    /**
     * Each test gets fresh files for its source, watermark and output, and they are removed
     * afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var session: StateHandler

    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
        // Each test builds a new session from an anonymous SettingsList subclass for PESDK, after
        // AppContext is set up.
        session = StateHandler(RuntimeEnvironment.getApplication(), object : SettingsList(ConfigType.PESDK) {})
    }

    /**
     * Writes a bitmap of one solid colour at quality 100. JPEG still alters values a little, which
     * assertColor allows for.
     */
    private fun imageFile(name: String, width: Int, height: Int, color: Int, format: Bitmap.CompressFormat): File {
        val file = folder.newFile(name)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        FileOutputStream(file).use { bitmap.compress(format, 100, it) }
        return file
    }

    /** Exports the session and returns the output uri handed to the callback. */
    private fun export(): Uri? {
        val saveState = session[EditorSaveState::class]
        var finished = false
        var result: Uri? = null
        // The second argument is an empty callback. The trailing block starts the export, whose
        // callback gets the output uri as its third argument.
        saveState.exportToDestination(Robolectric.buildActivity(Activity::class.java).get(), { }) {
            saveState.startExport(RuntimeEnvironment.getApplication(), { _, _, output ->
                result = output
                finished = true
            }, null)
        }
        // Polls for up to 20 s. Each pass runs the tasks posted to the main looper, so the
        // callback can run, then sleeps 10 ms.
        val deadline = System.currentTimeMillis() + 20000
        while (!finished && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A timeout fails here instead of returning a null uri.
        assertTrue("export finished", finished)
        return result
    }

    /**
     * The first four bytes are the file signature.
     */
    private fun startBytes(file: File) = file.inputStream().use { it.readNBytes(4) }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16), each within 16, and ignores
     * alpha. Example: expected 0xFF888888 and actual 0xFF8A8690 give differences 8, 2 and 2, so it
     * passes.
     */
    private fun assertColor(expected: Int, actual: Int) {
        for (shift in intArrayOf(0, 8, 16)) {
            val difference = abs((expected shr shift and 0xff) - (actual shr shift and 0xff))
            assertTrue("expected %08x, got %08x".format(expected, actual), difference <= 16)
        }
    }

    @Test
    fun aJpegSourceIsExportedAsJpegOfItsSizeToTheConfiguredUri() {
        // A 120 x 80 grey JPEG with no format set in the settings must come out as a JPEG of the
        // same size.
        session[LoadSettings::class].source = Uri.fromFile(imageFile("photo.jpg", 120, 80, Color.GRAY, Bitmap.CompressFormat.JPEG))
        val output = File(folder.root, "out.jpg")
        session[PhotoEditorSaveSettings::class].setUserOutputUri(Uri.fromFile(output))

        assertEquals(Uri.fromFile(output), export())

        // A JPEG file starts with FF D8 FF.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte()), startBytes(output).copyOf(3))
        val image = output.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(120, image.width)
        assertEquals(80, image.height)
        // (60, 40) is the centre pixel.
        assertColor(Color.GRAY, image.getPixel(60, 40))
    }

    @Test
    fun thePngFormatOfTheSettingsGivesAPngWithTheWatermarkInItsCorner() {
        session[LoadSettings::class].source = Uri.fromFile(imageFile("photo.jpg", 200, 100, Color.GRAY, Bitmap.CompressFormat.JPEG))
        val output = File(folder.root, "out.png")
        session[PhotoEditorSaveSettings::class].apply {
            setUserOutputUri(Uri.fromFile(output))
            applyImageExportFormat(ImageExportFormat.PNG)
        }
        // At the top right, 0.2 of the shorter side large and 0.05 of it away from the edges:
        // 20 x 20 at (175, 5).
        session[WatermarkSettings::class].image =
            ImageSource.create(imageFile("mark.png", 10, 10, Color.WHITE, Bitmap.CompressFormat.PNG))

        assertEquals(Uri.fromFile(output), export())

        // A PNG file starts with 0x89 followed by "PNG".
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), startBytes(output))
        val image = output.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(200, image.width)
        assertEquals(100, image.height)
        // (185, 15) lies inside the mark, which spans x 175 to 195 and y 5 to 25. (150, 15) lies
        // left of it and (185, 60) below it, so both stay grey.
        assertColor(Color.WHITE, image.getPixel(185, 15))
        assertColor(Color.GRAY, image.getPixel(150, 15))
        assertColor(Color.GRAY, image.getPixel(185, 60))
    }

    @Test
    fun aStickerLayerComesOutWhereItIsPlaced() {
        session[LoadSettings::class].source = Uri.fromFile(imageFile("photo.png", 120, 80, Color.GRAY, Bitmap.CompressFormat.PNG))
        val output = File(folder.root, "out.png")
        session[PhotoEditorSaveSettings::class].setUserOutputUri(Uri.fromFile(output))
        // Looks the sticker up by identifier in the session's AssetConfig. The cast fails if the
        // asset found is not an ImageStickerAsset.
        val sticker = session[AssetConfig::class].findAsset(ImageStickerAsset::class, "imgly_sticker_shapes_badge_01") as ImageStickerAsset
        session[LayerListSettings::class].addLayer(ImageStickerLayerSettings(sticker))

        assertEquals(Uri.fromFile(output), export())

        // In the middle, 0.75 of the shorter side large: x 30 to 90.
        val image = output.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The expected sticker colour is read from the centre pixel of the sticker's own bitmap.
        val color = sticker.imageSource.bitmap.let { it.getPixel(it.width / 2, it.height / 2) }
        // On row 40, x 25 and 95 lie 5 px outside the span 30 to 90 and must be grey. x 35 and 85
        // lie 5 px inside it and must show the sticker colour.
        listOf(25 to Color.GRAY, 35 to color, 85 to color, 95 to Color.GRAY).forEach { (x, expected) -> assertColor(expected, image.getPixel(x, 40)) }
    }
}
