/*
 * Drives LoadState over real files in a temporary folder: a small PNG must come out as an image of
 * its pixel size, and a text file must come out as broken. Each case first points LoadSettings at
 * the file, then takes LoadState from the same session and attaches a listener that records event
 * names. The last case does not call loadSource itself. It fires the generated event table's init
 * call with an EditorShowState.IS_READY bundle and then waits for the state to change.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.net.Uri
import configuration.ConfigType
import events.EventBundle
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import model.ImageSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import state.LayerRenderer
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoadStateTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * One PESDK session per test instance, so LoadSettings and LoadState read from the same state.
     */
    private val session = StateHandler(RuntimeEnvironment.getApplication(), object : SettingsList(ConfigType.PESDK) {})

    // Settings hold their listeners weakly; the test keeps them.
    private val listeners = mutableListOf<LayerRenderer>()

    /**
     * The source is set before LoadState is fetched and loaded, so the load sees the file; the
     * returned list fills as events arrive.
     */
    private fun loadStateWithEvents(source: Uri): Pair<LoadState, MutableList<String>> {
        session[LoadSettings::class].source = source
        val loadState = session[LoadState::class]
        val events = mutableListOf<String>()
        loadState.addChangeListener(LayerRenderer { events += it }.also { listeners += it })
        return loadState to events
    }

    @Test
    fun anImageSourceIsReadWithItsSizeAndTheStateIsReady() {
        val file = folder.newFile("photo.png")
        FileOutputStream(file).use {
            // A real 80 × 60 PNG, so the size the decoder reads can be checked against known
            // numbers.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val (loadState, events) = loadStateWithEvents(Uri.fromFile(file))

        loadState.loadSource()

        assertEquals(LoadState.SourceState.IMAGE, loadState.sourceState)
        assertNotNull(loadState.imageSource)
        assertEquals(ImageSize(80, 60), loadState.sourceSize)
        // A readable image sends exactly one event, IS_READY, and never SOURCE_IS_BROKEN.
        assertEquals(listOf(LoadState.IS_READY), events)
    }

    @Test
    fun aSourceThatIsNoImageIsReportedBroken() {
        val file = folder.newFile("notes.txt")
        file.writeText("no picture in here")
        val (loadState, events) = loadStateWithEvents(Uri.fromFile(file))

        loadState.loadSource()

        assertEquals(LoadState.SourceState.BROKEN, loadState.sourceState)
        assertNull(loadState.imageSource)
        // A broken source still sends IS_READY, and it comes first; SOURCE_IS_BROKEN only has to
        // appear somewhere after it.
        assertEquals(LoadState.IS_READY, events.first())
        assertTrue(LoadState.SOURCE_IS_BROKEN in events)
    }

    @Test
    fun theEventTableStartsTheLoadWhenTheEditorIsReady() {
        val file = folder.newFile("photo.png")
        FileOutputStream(file).use {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val (loadState, _) = loadStateWithEvents(Uri.fromFile(file))
        // The editor is marked ready first, the same condition named in the bundle passed to the
        // init call below.
        session[EditorShowState::class].markReady()

        // The call receives the session, the event names and the LoadState to act on; only its
        // effect on sourceState is checked.
        LoadStateCalls().initCall.invoke(EventBundle(session, listOf("EditorShowState.IS_READY")), loadState, true)

        // The load started by the event call can finish after invoke returns, so the state is
        // polled every 10 ms for up to 5 seconds while it is still UNKNOWN.
        val deadline = System.currentTimeMillis() + 5000
        while (loadState.sourceState == LoadState.SourceState.UNKNOWN && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        assertEquals(LoadState.SourceState.IMAGE, loadState.sourceState)
        assertEquals(ImageSize(40, 20), loadState.sourceSize)
    }
}
