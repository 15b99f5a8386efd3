/*
 * Opens the photo editor as a host that registers the GIF sticker category with StandInGifServer's
 * base URL. It then taps the category whose identifier is "gif" in the sticker selection panel.
 * The tests cover trending results and turning one into an ImageStickerLayerSettings, a debounced
 * search with paging, the toast shown when no key is given, and GiphyAdapter ignoring an entry
 * without an original image. The server records request paths, which the tests inspect, and it is
 * stopped after each test.
 */
package giphy.ui

import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.paging.PagingData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import gifstandin.StandInGifServer
import java.time.Duration
import launcher.addGifStickers
import launcher.openPhotoEditor
import launcher.waitOnMainLooper
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.giphy.data.Data
import ly.img.android.pesdk.giphy.data.Images
import ly.img.android.pesdk.ui.activity.EditorActivity2
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The GIF category of the sticker tool, added as a host does, searching the stand-in GIF server on this machine. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class GifStickerSearchTest {

    /**
     * Started for each test instance and stopped in stopServer.
     */
    private val server = StandInGifServer.start()
    private lateinit var editor: EditorActivity2

    // The stand-in's catalogue in name order: 8 circles and 64 squares.
    private val circles = (1..8).map { "circle-%02d".format(it) }
    /**
     * Zero-padded, so that name order matches number order.
     */
    private val squares = (1..64).map { "square-%02d".format(it) }

    @After
    fun stopServer() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the editor as a host that added the GIF category with [apiKey], then taps that category in the sticker tool. */
    private fun openGifCategory(apiKey: String?): View {
        // The image is plain blue. The block registers the GIF category with apiKey and the
        // server's base URL.
        editor = openPhotoEditor("gif_test.png", Color.BLUE) { addGifStickers(apiKey, server.baseUrl) }
        val menu = editor.stateHandler[UiStateMenu::class]
        menu.replaceWithToolById("imgly_tool_sticker_selection")
        idle()
        val view = menu.currentToolPanel.panelView
        val categories = view.findViewById<HorizontalListView>(R.id.optionList)
        val adapter = categories.adapter as OptionAdapter
        // first throws if no category item has the identifier "gif".
        val position = (0 until adapter.itemCount).first { (adapter.getItem(it) as? StringKeyItem)?.identifier == "gif" }
        // Scrolls first, because findViewHolderForAdapterPosition returns null for a position with
        // no bound view.
        categories.scrollToPosition(position)
        idle()
        categories.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
        // The returned panel view holds the GIF list and the query box.
        return view
    }

    /**
     * The ids of all items the pager has loaded, not only the ones on screen.
     */
    private fun ids(list: RecyclerView) = (list.adapter as GiphyAdapter).snapshot().items.map { it.id }

    @Test
    fun theCategoryListsTheTrendingGifsAndATapMakesOneASticker() {
        val list = openGifCategory("key").findViewById<RecyclerView>(R.id.list)
        // The first page of the catalogue (the pager asks for three pages of 20 at first).
        waitOnMainLooper { ids(list) == (circles + squares).take(60) }

        // Position 2 holds circle-03, the third item in name order.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitOnMainLooper { editor.stateHandler[LayerListSettings::class].layerSettingsList.any { it is ImageStickerLayerSettings } }
        val sticker = editor.stateHandler[LayerListSettings::class].layerSettingsList.filterIsInstance<ImageStickerLayerSettings>().single()
        val source = sticker.getCurrentConfig().imageSource
        assertEquals(Uri.parse(server.baseUrl + "media/circle-03.gif"), source.uri)
        assertEquals(ImageFileFormat.GIF, source.imageFormat)
        assertEquals(32, source.size.width)
    }

    @Test
    fun aQueryListsOnlyItsMatchesPageByPage() {
        val view = openGifCategory("key")
        val list = view.findViewById<RecyclerView>(R.id.list)
        waitOnMainLooper { list.adapter!!.itemCount > 0 }
        val query = view.findViewById<EditText>(R.id.query_box)

        // Text changed again within the delay replaces the search before it is asked for.
        query.setText("circle")
        // 300 ms is shorter than the delay, so "circle" is never sent. Only "square" is sent,
        // after the full SEARCH_DELAY.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        query.setText("square")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GiphyFragment.SEARCH_DELAY))
        waitOnMainLooper { ids(list) == squares.take(60) }

        // Scrolling to the end of the first page asks for the next one.
        list.scrollToPosition(59)
        idle()
        // 60 + 4 = all 64 squares once the second page arrives.
        waitOnMainLooper { ids(list) == squares }
        val searches = server.requests.filter { it.startsWith("/v1/gifs/search") }
        assertEquals(2, searches.size)
        assertTrue(searches.all { "q=square" in it })
        // The second request starts at offset 60, right after the three pages of 20 loaded first.
        assertTrue("offset=0" in searches[0] && "offset=60" in searches[1])
    }

    @Test
    fun withoutAKeyTheCategoryShowsItsToastAndAsksNothing() {
        openGifCategory(null)
        // About 0.5 s of sleeping and idling, so that any request that would be sent has time to
        // reach the server.
        repeat(50) { Thread.sleep(10); idle() }

        assertEquals(editor.getString(R.string.pesdk_giphy_no_api_key_description), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), server.requests)
    }

    @Test
    fun tappingAnEntryWithoutTheOriginalGifPicksNothing() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val picked = mutableListOf<ImageSource>()
        // The callback collects every source the adapter picks.
        val adapter = GiphyAdapter({ picked += it }, 1f)
        val list = RecyclerView(activity).apply { layoutManager = GridLayoutManager(activity, 2) }
        list.adapter = adapter
        activity.setContentView(list)
        // The entry's Images is empty, so it has no original GIF.
        adapter.submitData(activity.lifecycle, PagingData.from(listOf(Data("no-original", Images()))))
        idle()

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The tap must deliver nothing to the callback.
        assertEquals(emptyList<ImageSource>(), picked)
    }
}
