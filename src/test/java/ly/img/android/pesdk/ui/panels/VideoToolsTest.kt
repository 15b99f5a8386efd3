/*
 * Exercises the video editor's tools and the state objects behind them under Robolectric, using
 * small files whose video metadata is registered by path on the shadowed MediaMetadataRetriever
 * instead of being decoded. The panel tests open the real video editor through the launcher and
 * check two things: licensed tools throw FeatureNotLicensedException, while the sprite duration
 * tool opens. The state tests build a bare StateHandler with a cached 10 s duration and drive the
 * trim, composition and audio overlay settings directly. Composition changes are recorded as event
 * names in a shared list, and posted main-looper work runs when idle() is called.
 */
package ly.img.android.pesdk.ui.panels

import android.app.Activity
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import configuration.ConfigType
import java.io.File
import java.util.concurrent.TimeUnit
import composition.VideoPartData
import launcher.openEditor
import licensing.LicenseChecker
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.EditorActivity2
import ly.img.android.pesdk.ui.activity.VideoEditorActivity
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.CategoryItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import state.LayerRenderer

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class VideoToolsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Names of the change events the composition reports, in arrival order. Adding clips also
     * reports events, so tests clear the list right before the step whose events they check.
     */
    private val events = ArrayList<String>()
    private val listener = LayerRenderer { events += it }

    /**
     * Runs the main-looper work that is due, so panel changes and licence checks posted by the
     * editor happen before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A video file whose format the (shadowed) metadata reader reports, [seconds] long. */
    private fun clip(name: String, seconds: Long): Uri {
        // The content is a few bytes only, because the editor learns the format from the shadowed
        // metadata, which is looked up by this file's path.
        val file = File(context.cacheDir, name).apply { writeText("video") }
        // Duration is registered in milliseconds, so clip(name, 4) registers "4000".
        mapOf(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO to "yes", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "64",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "48", MediaMetadataRetriever.METADATA_KEY_DURATION to "${seconds * 1000}")
            .forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(file.path, key, value) }
        return Uri.fromFile(file)
    }

    /**
     * The launcher starts an activity for result from a plain host activity. The captured intent
     * is checked to target the video editor and then builds that editor, and idling afterwards
     * lets its setup posts run.
     */
    private fun openVideoEditor(): EditorActivity2 {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        openEditor(host, clip("editor.mp4", 10), video = true)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(VideoEditorActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(VideoEditorActivity::class.java, intent).setup().get().also { idle() }
    }

    /** A video session with a 10 s video; kept in a field, since settings hold it weakly. */
    private lateinit var session: StateHandler
    /**
     * The 10 s duration is cached as 10_000_000_000 ns, which gives the trim settings a video end
     * without decoding anything.
     */
    private fun videoSession() = StateHandler(context, SettingsList(ConfigType.VESDK)).also {
        it[VideoState::class].setCachedDuration(TimeUnit.SECONDS.toNanos(10))
        session = it
    }

    /** A composition of clips of the given lengths in seconds. */
    private fun composition(vararg seconds: Long) = videoSession()[VideoCompositionSettings::class].also { c ->
        c.addChangeListener(listener)
        // Each file name holds its index and length, so two clips of equal length still get
        // separate files and metadata entries.
        seconds.forEachIndexed { i, sec -> c.addVideo(VideoPartData(clip("part$i-$sec.mp4", sec))) }
    }

    /**
     * Seconds to nanoseconds: s(2.5) is 2_500_000_000.
     */
    private fun s(seconds: Double) = (seconds * 1e9).toLong()

    @Test
    fun theVideoEditorListsTheVideoToolsButTheLicensedOnesStayLocked() {
        val editor = openVideoEditor()
        val stateHandler = editor.stateHandler
        val menuState = stateHandler[UiStateMenu::class]
        val tools = stateHandler[UiConfigMainMenu::class].itemList
        assertTrue(tools.findById("imgly_tool_composition", false) != null)

        // Choosing the composition tool goes through the licence check, which refuses.
        val menu = menuState.currentToolPanel as MenuToolPanel
        // idle() sits inside the lambda so the exception counts whether it is thrown by the click
        // itself or by work the click posts.
        assertThrows(LicenseChecker.FeatureNotLicensedException::class.java) {
            menu.onItemClick(tools.findById("imgly_tool_composition", false))
            idle()
        }
        assertFalse(menuState.currentToolPanel.isAttached())

        // Every other licensed video tool is refused the same way when it is opened.
        for (id in listOf("imgly_tool_trim", "imgly_tool_composition_trim", "imgly_tool_video_library",
                "imgly_tool_audio_overlay_options")) {
            assertThrows(id, LicenseChecker.FeatureNotLicensedException::class.java) {
                menuState.replaceWithToolById(id)
                idle()
            }
            // The menu state already records the requested tool before the refusal, so its id is
            // current while its panel stays detached.
            assertEquals(id, menuState.currentToolData.id)
            assertFalse(id, menuState.currentToolPanel.isAttached())
        }
    }

    @Test
    fun theSpriteDurationToolNeedsNoLicenceAndPausesThePreviewWhileOpen() {
        val editor = openVideoEditor()
        val menuState = editor.stateHandler[UiStateMenu::class]
        val videoState = editor.stateHandler[VideoState::class]
        // Starting the preview first makes the last check meaningful: the panel pauses playback
        // and the earlier playing state is restored on leaving.
        videoState.startPreview()

        menuState.pushToolById("imgly_tool_sprite_duration")
        idle()
        assertTrue(menuState.currentToolPanel.isAttached())
        assertFalse(videoState.canPreview())

        menuState.leaveCurrentTool(false)
        idle()
        assertEquals("imgly_tool_mainmenu", menuState.currentToolData.id)
        assertTrue(videoState.canPreview()) // it was playing before, so it plays again
    }

    @Test
    fun theVideoLibraryOpensOnlyWithClipListsAndThenMeetsTheLicence() {
        val editor = openVideoEditor()
        val menuState = editor.stateHandler[UiStateMenu::class]
        // With no clip lists configured, openIfEnabled declines, returns false and leaves the main
        // menu in place.
        assertFalse(VideoLibraryToolPanel.openIfEnabled(editor.stateHandler))
        assertEquals("imgly_tool_mainmenu", menuState.currentToolData.id)

        // One empty category is enough to enable the library, which then reaches the licence
        // check.
        editor.stateHandler[UiConfigVideoLibrary::class].videoClipLists.add(CategoryItem("clips", "Clips", emptyList<Any>()))
        assertThrows(LicenseChecker.FeatureNotLicensedException::class.java) {
            VideoLibraryToolPanel.openIfEnabled(editor.stateHandler)
            idle()
        }
        assertEquals("imgly_tool_video_library", menuState.currentToolData.id)
        assertFalse(menuState.currentToolPanel.isAttached())
    }

    @Test
    fun draggingTheTrimBoundsKeepsTheMinimalLengthInsideTheVideo() {
        val trim = videoSession()[TrimSettings::class]

        trim.setStartTime(s(2.0))
        trim.setEndTime(s(2.2)) // shorter than the 0.5 s minimum: the end keeps the minimum
        // Worked example: start 2.0 s and requested end 2.2 s. The end is raised to 2.0 + 0.5 =
        // 2.5 s, so the remaining length equals the minimum.
        assertEquals(s(2.0), trim.clampedStartTime)
        assertEquals(s(2.5), trim.clampedEndTime)
        assertEquals(s(0.5), trim.remainingDuration)

        trim.setEndTime(s(12.0)) // past the video end
        assertEquals(s(10.0), trim.clampedEndTime)
        trim.setStartTime(s(9.8)) // too close to the end
        // With the end clamped to 10 s, a start of 9.8 s would leave only 0.2 s, so the start is
        // pulled back to 10 − 0.5 = 9.5 s.
        assertEquals(s(9.5), trim.clampedStartTime)
    }

    @Test
    fun limitsAreAtLeastHalfASecondAndAMaximumCutsTheEnd() {
        val trim = videoSession()[TrimSettings::class]
        trim.setMinimalVideoLength(100, TimeUnit.MILLISECONDS)
        // A requested minimum of 100 ms is raised to the 0.5 s floor.
        assertEquals(s(0.5), trim.minimalTrimLength)
        trim.setMaximumVideoLengthInNanoseconds(-5)
        assertEquals(s(10.0), trim.maximumTrimLength) // no limit: the whole video

        trim.setMaximumVideoLength(3, TimeUnit.SECONDS)
        // With a 3 s maximum and a start of 0, the end is cut to 3 s. Moving the start to 1 s
        // keeps that end, leaving 3 − 1 = 2 s.
        assertEquals(s(3.0), trim.clampedEndTime)
        trim.setStartTime(s(1.0)) // the end stays at the 3 s cut
        assertEquals(s(2.0), trim.remainingDuration)

        // A range is a start and a length; a start too late is moved back into the video.
        trim.setMaximumVideoLengthInNanoseconds(-1)
        trim.setTrimRange(8, 5, TimeUnit.SECONDS)
        // Start 8 s plus length 5 s would end at 13 s, past the 10 s video, so the start moves
        // back to 10 − 5 = 5 s and the length is kept.
        assertEquals(s(5.0), trim.clampedStartTime)
        assertEquals(s(10.0), trim.clampedEndTime)
    }

    @Test
    fun movingAClipReordersTheCompositionAndShiftsTheStartTimes() {
        val composition = composition(4, 6, 2)
        val (a, b, c) = composition.videos.toList()
        // Clips of 4, 6 and 2 s start at the running sum of the earlier lengths: 0, 4 and 10 s.
        assertEquals(listOf(0L, s(4.0), s(10.0)), composition.videos.map { it.compositionStartTime })

        events.clear()
        composition.moveVideo(c, 0)
        assertEquals(listOf(c, a, b), composition.videos)
        // With the 2 s clip moved to the front, the sums become 0, 2 and 2 + 4 = 6 s, and the last
        // flag passes from c to b.
        assertEquals(listOf(0L, s(2.0), s(6.0)), composition.videos.map { it.compositionStartTime })
        assertTrue(b.isLast && !c.isLast)
        assertTrue("VideoCompositionSettings.VIDEO_LIST_CHANGED" in events)
        assertTrue("VideoCompositionSettings.VIDEO_START_TIME" in events)
    }

    @Test
    fun trimmingAClipMovesTheNextOnesAndFindPartKeepsToTheBorders() {
        val composition = composition(4, 6)
        val (a, b) = composition.videos.toList()

        // Trimming 1 s off the front of the 4 s clip leaves 3 s, so the next clip starts at 3 s.
        a.startOffset = s(1.0)
        assertEquals(s(3.0), b.compositionStartTime)
        assertEquals(a, composition.findPart(s(2.9)))
        assertEquals(b, composition.findPart(s(3.0))) // a border belongs to the later part
        assertEquals(b, composition.findPart(0, 1))
        // The two clips cover 3 + 6 = 9 s, and 9 s itself lies past the end unless inclusiveEnd
        // admits it.
        assertEquals(null, composition.findPart(s(9.0)))
        assertEquals(b, composition.findPart(s(9.0), inclusiveEnd = true))

        // Moving past the end puts the clip last; a clip not in the list changes nothing.
        composition.moveVideo(a, 99)
        assertEquals(listOf(b, a), composition.videos)
        // A clip from a separate composition without the listener, so moving it must leave this
        // list and the recorded events untouched.
        val stranger = VideoCompositionSettings().apply { addVideo(VideoPartData(clip("x.mp4", 1))) }.videos.first()
        events.clear()
        composition.moveVideo(stranger, 0)
        assertEquals(listOf(b, a), composition.videos)
        assertTrue(events.isEmpty())
    }

    @Test
    fun theAudioLevelIsClampedAndAResetClearsTheOverlay() {
        val video = videoSession()[AudioOverlaySettings::class]
        video.setAudioLevel(1.5f)
        // The level is clamped to the range from -1 to 1.
        assertEquals(1f, video.getAudioLevel())
        video.setAudioLevel(-3f)
        assertEquals(-1f, video.getAudioLevel())
        video.startInNanoseconds = s(2.0)
        video.resetToDefaults()
        assertEquals(0L, video.startInNanoseconds)
        assertEquals(0f, video.getAudioLevel())
    }
}
