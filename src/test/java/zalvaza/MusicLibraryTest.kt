/*
 * Runs the audio tool's song list fragment against a local music proxy server, inside a video
 * editor opened through the launcher. The audio gallery that normally holds the list is refused
 * without a licence, so the fragment is added directly after its settings point at the server.
 * Loads finish asynchronously, so every wait polls through waitFor, which sleeps and advances the
 * main looper's clock together. The tests cover paging, search, choosing a song into the audio
 * overlay, rebuilding it through the registered asset resolver, and the paging source's refresh
 * key.
 */
package zalvaza

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.recyclerview.widget.RecyclerView
import app.audio.ZalvazaListFragment
import java.io.File
import java.time.Duration
import launcher.openEditor
import licensing.LicenseChecker
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.ui.activity.EditorActivity2
import ly.img.android.pesdk.ui.activity.VideoEditorActivity
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel
import ly.img.android.pesdk.zalvaza.model.state.ZalvazaSettings
import ly.img.android.pesdk.zalvaza.network.proxy.ZalvazaProxyPagingSource
import musicproxy.MusicProxyServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import resources.IdResources
import resources.LayoutResources

/** The audio tool's song list against the stand-in music proxy on this machine (stubs/). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class MusicLibraryTest {
    /**
     * JUnit creates a fresh instance for each test method, so each test gets its own server, and
     * it is closed after each one.
     */
    private val server = MusicProxyServer()

    @After
    fun stopServer() = server.close()

    /** Runs the main looper and its clock until [check] holds, while the server answers. */
    private fun waitFor(check: () -> Boolean) {
        // The deadline is ten seconds of wall-clock time. The sleep gives the server time to
        // answer, and idling 20 ms of looper time runs the callbacks and delayed work that were
        // posted; on timeout the final check fails the test.
        val deadline = System.currentTimeMillis() + 10000
        while (!check() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertTrue(check())
    }

    /**
     * Registers a 10 s, 64 x 48 video by path and opens the video editor through the launcher,
     * without idling after setup.
     */
    private fun openVideoEditor(): EditorActivity2 {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "music.mp4").apply { writeText("video") }
        mapOf(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO to "yes", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "64",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "48", MediaMetadataRetriever.METADATA_KEY_DURATION to "10000")
            .forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(file.path, key, value) }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        openEditor(host, Uri.fromFile(file), video = true)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(VideoEditorActivity::class.java, intent).setup().get()
    }

    /** The song list on the stand-in server, hosted directly: the audio tool itself stays locked. */
    private fun openSongList(editor: EditorActivity2 = openVideoEditor()): ZalvazaListFragment {
        // Set first, so the fragment has the local server's address when it starts loading.
        editor.stateHandler[ZalvazaSettings::class].setProxySourceUri(server.baseUri)
        return ZalvazaListFragment().also {
            editor.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
        }
    }

    /**
     * Only the rows the RecyclerView has laid out, in screen order, not every item the adapter
     * holds.
     */
    private fun ZalvazaListFragment.rows(): List<View> =
        requireView().findViewById<RecyclerView>(R.id.trackList).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /**
     * A missing view yields the string "null", since toString is called on the null text.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.text.toString()

    @Test
    fun theListShowsTheServersSongsPageByPageWithoutRepeats() {
        val editor = openVideoEditor()
        // The audio gallery, which holds this list in the editor, stays locked without a licence.
        assertThrows(LicenseChecker.FeatureNotLicensedException::class.java) {
            editor.stateHandler[UiStateMenu::class].pushToolById("imgly_tool_audio_gallery")
            shadowOf(Looper.getMainLooper()).idle()
        }
        val list = openSongList(editor)
        val trackList = list.requireView().findViewById<RecyclerView>(R.id.trackList)
        waitFor { list.adapter.itemCount > 0 }
        assertEquals(server.songs[0].title, list.rows()[0].text(IdResources.title))
        assertEquals(server.songs[0].artist, list.rows()[0].text(IdResources.artist))
        // The artist's image comes from the server too.
        waitFor { list.rows()[0].findViewById<ImageView>(IdResources.coverImage).drawable is BitmapDrawable }

        // Scrolling down to the last row loads the next page, until the server has no more.
        waitFor {
            // Each poll scrolls to the current last row, which makes the pager request the next
            // page until the adapter holds every song.
            trackList.scrollToPosition(list.adapter.itemCount - 1)
            list.adapter.itemCount >= server.songs.size
        }
        // Extra looper time lets any further page request finish, so a repeated or surplus load
        // would show in the snapshot below.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        assertEquals(server.songs.map { "imgly_zalvaza_${it.id}" }, list.adapter.snapshot().items.map { it.id })
        waitFor { list.rows().last().text(IdResources.title) == server.songs.last().title }
    }

    @Test
    fun aSearchShowsOnlyTheMatchingSongsOrSaysThatNoneMatch() {
        val list = openSongList()
        waitFor { list.adapter.itemCount > 0 }
        val search = list.requireView().findViewById<EditText>(R.id.searchInput)
        assertEquals(View.VISIBLE, search.visibility)

        // Lowercase "river" is expected to match titles ending in " River", so the match ignores
        // case.
        search.setText("river")
        val rivers = server.songs.filter { it.title.endsWith(" River") }.map { it.title }
        waitFor {
            val shown = list.rows().map { it.text(IdResources.title) }
            // Fewer rows may be laid out than the adapter holds, so the shown titles need only be
            // a leading part of the expected ones.
            list.adapter.snapshot().items.map { it.title } == rivers && shown.isNotEmpty() && shown == rivers.take(shown.size)
        }

        search.setText("zzz")
        // An empty result both empties the adapter and shows the no-results view, whose text names
        // the query.
        waitFor { list.adapter.itemCount == 0 && list.requireView().findViewById<View>(R.id.noResultsContainer).isShown }
        assertEquals("No songs found for zzz", list.requireView().findViewById<TextView>(R.id.noResultsText).text.toString())
    }

    @Test
    fun choosingASongSetsTheOverlayWhichTheResolverRebuildsByItsId() {
        val editor = openVideoEditor()
        val list = openSongList(editor)
        val song = server.songs[2]
        // Waiting for three laid-out rows ensures the third song's row exists before it is looked
        // up by title.
        waitFor { list.rows().size > 2 }
        val row = list.rows().first { it.text(IdResources.title) == song.title }
        // The expected text is "0:0" followed by the seconds, which reads correctly only for songs
        // under ten seconds, for example 0:07 for 7 s.
        assertEquals("0:0${song.seconds}", row.text(IdResources.duration))

        row.performClick()
        val overlay = editor.stateHandler[AudioOverlaySettings::class].audioOverlay!!
        assertEquals(song.title, overlay.title)
        assertEquals(song.artist, overlay.artist)
        assertEquals(song.seconds, overlay.fetchDuration())
        // The audio Uri is the server's files path, built from the base Uri and the song id.
        assertEquals("${server.baseUri}files/f${song.id}.mp3", overlay.audioSource.uri.toString())

        // The options panel, hosted directly, names the chosen track.
        val panel = AbstractToolPanel.ToolPanelView(AudioOverlayOptionsToolPanel(editor.stateHandler), editor, LayoutResources.audioOptionsPanel)
        waitFor { panel.text(IdResources.trackTitle) == "${song.title} by ${song.artist}" }

        // A restored state rebuilds the track through the registered resolver, from the song's id.
        val assets = editor.stateHandler[AssetConfig::class]
        // The resolver is looked up by its registered name with the song id as its parameter. It
        // rebuilds a track equal in id, title, artist, duration and Uri.
        val rebuilt = assets.createAssetResolver("imgly_zalvaza_proxy", mapOf("id" to song.id))!!
            .createAsset(overlay.id, editor.stateHandler) as AudioTrackAsset
        assertEquals(listOf(overlay.id, song.title, song.artist, song.seconds, overlay.audioSource.uri),
            listOf(rebuilt.id, rebuilt.title, rebuilt.artist, rebuilt.fetchDuration(), rebuilt.audioSource.uri))
        // An id with no song on the server resolves to no asset.
        assertNull(assets.createAssetResolver("imgly_zalvaza_proxy", mapOf("id" to "999"))!!.createAsset("x", editor.stateHandler))
    }

    @Test
    fun theRefreshKeyIsThePageOfTheAnchorAndNullWithoutOne() {
        val source = ZalvazaProxyPagingSource()
        // Three pages of two items each, with next keys 1, 2 and none; no page has a previous key.
        val pages = listOf(1, 2, null).map { next ->
            PagingSource.LoadResult.Page(List(2) { AudioTrackAsset("t$next$it", AudioSource.create(Uri.EMPTY)) }, null, next)
        }
        assertNull(source.getRefreshKey(PagingState(pages, null, PagingConfig(2), 0)))
        // Position 3 lies in the second page (items 2 and 3), whose next key is 2, so that page's
        // own key, and the refresh key, is 1.
        assertEquals(1, source.getRefreshKey(PagingState(pages, 3, PagingConfig(2), 0)))
    }
}
