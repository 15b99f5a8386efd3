/*
 * Runs the video editor on clip.mp4 from the test resources, which setUp registers with
 * StandInMedia before each test. The first test opens VideoEditorActivity through the launcher's
 * intent and checks the loaded source and its composition. The second test builds a VESDK session
 * directly, trims it to 1 s to 2 s with sound muted, and exports it. It then reads the output
 * file, which here holds one little-endian long per encoded sample: that sample's time in
 * microseconds.
 */
package export

import android.app.Activity
import android.net.Uri
import android.os.Looper
import app.AppContext
import configuration.ConfigType
import glstandin.StandInGLES20
import glstandin.StandInGLUtils
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import launcher.openEditor
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.VideoEditorActivity
import mediastandin.StandInMedia
import model.ImageSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
 * The video editor on a real MP4 (3 s, 160 x 120, 30 fps, with sound) and its headless export. The
 * media framework and the GL driver are the test stand-ins of stubs/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [StandInGLES20::class, StandInGLUtils::class, StandInMedia.Encoder::class, StandInMedia.PresentationTime::class])
class VideoExportTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The clip is resolved from the classpath, and !! fails the test if the resource is absent.
     */
    private val clip = File(javaClass.getResource("/clip.mp4")!!.toURI())

    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
        StandInMedia.register(clip)
    }

    /**
     * Polls for up to 20 s, idling the main looper and sleeping 10 ms per pass. It then asserts
     * once more, so a timeout fails with the given message.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(what, condition())
    }

    @Test
    fun theVideoEditorOpensOnTheClipWithItsSizeAndDurationAsTheOnePartOfItsComposition() {
        // setup() takes the host through create, start and resume.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        openEditor(host, Uri.fromFile(clip), video = true)
        // openEditor starts the editor for a result. Its intent is taken from the shadow and used
        // to build the editor activity itself.
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        val editor = Robolectric.buildActivity(VideoEditorActivity::class.java, intent).setup().get()
        val loadState = editor.stateHandler[LoadState::class]
        // The source loads asynchronously, so the state is read only after this wait.
        waitFor("source loaded") { loadState.isLoaded }

        assertEquals(LoadState.SourceState.VIDEO, loadState.sourceState)
        assertEquals(ImageSize(160, 120), loadState.sourceSize)
        // 3 s is 3,000,000,000 ns.
        assertEquals(TimeUnit.SECONDS.toNanos(3), editor.stateHandler[VideoState::class].duration)
        val parts = editor.stateHandler[VideoCompositionSettings::class].videos
        // The composition holds exactly one part, and that part's source is the clip.
        assertEquals(listOf(Uri.fromFile(clip)), parts.map { it.videoSource.uri })
        // The loaded video as the composition is no edit, so nothing asks to be saved.
        assertFalse(editor.stateHandler[EditorSaveState::class].hasChanges(false))
    }

    @Test
    fun aMutedExportPassesEveryFrameOfTheTrimmedClipToTheEncoderAndReturnsTheConfiguredUri() {
        val session = StateHandler(RuntimeEnvironment.getApplication(), object : SettingsList(ConfigType.VESDK) {})
        session[LoadSettings::class].source = Uri.fromFile(clip)
        session[LoadState::class].loadSource()
        session[TrimSettings::class].apply {
            // Trim window 1 s to 2 s: 30 frames at the clip's 30 fps.
            setEndTime(TimeUnit.SECONDS.toNanos(2))
            setStartTime(TimeUnit.SECONDS.toNanos(1))
            isMuted = true
        }
        val output = File(folder.root, "out.mp4")
        session[VideoEditorSaveSettings::class].setUserOutputUri(Uri.fromFile(output))

        val saveState = session[EditorSaveState::class]
        var result: Uri? = null
        // The same export path as the photo test. Here the callback's uri, not a separate flag,
        // marks completion.
        saveState.exportToDestination(Robolectric.buildActivity(Activity::class.java).get(), { }) {
            saveState.startExport(RuntimeEnvironment.getApplication(), { _, _, uri -> result = uri }, null)
        }
        waitFor("export finished") { result != null }

        assertEquals(Uri.fromFile(output), result)
        // The encoder's samples, as the muxer writes them here, hold the frames' times.
        val samples = ByteBuffer.wrap(output.readBytes()).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer()
        // Copies every whole long in the file. Any trailing bytes short of 8 are left out by the
        // long view.
        val times = LongArray(samples.remaining()).also { samples.get(it) }.toList()
        val frameRate = VideoSource.create(Uri.fromFile(clip)).fetchFormatInfo()!!.frameRate
        // The expected times are frame indexes 0 to 29, not 30 to 59, each divided by 1000. So the
        // output counts its times from the trim start and has exactly 30 samples.
        assertEquals((0 until 30).map { VideoSource.framesDurationInNano(it, frameRate) / 1000 }, times)
        // The last frame drawn is the last one of the trimmed clip.
        assertEquals(VideoSource.framesDurationInNano(29, frameRate), session[VideoState::class].getPresentationTime())
        // The export loads the source again, which adds no second part.
        assertEquals(1, session[VideoCompositionSettings::class].videos.size)
    }
}
