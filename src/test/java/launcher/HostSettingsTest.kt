/*
 * Checks that what a host sets on a SettingsList before launching arrives in the editor. Each
 * editor test builds a list, starts the editor through ExportLauncher, and then reads the editor's
 * state handler or the items its tool panels list. The helpers share the main looper: idle runs
 * the posted work after each launch, tool push or tap, so panels and adapters exist before they
 * are read. The last test starts no activity. It writes a session's dump to a Parcel and restores
 * it into a fresh StateHandler.
 */
package launcher

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import androidx.recyclerview.widget.RecyclerView
import composition.VideoPartData
import configuration.ConfigType
import java.io.File
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import filter.FilterAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.EditorActivity2
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.StickerToolPanel
import ly.img.android.pesdk.ui.panels.item.AddPersonalStickerItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorRatioItem
import ly.img.android.pesdk.ui.panels.item.FilterItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.ItemListItem
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import ly.img.android.sdk.config.AssetURI
import ly.img.android.sdk.config.ColorPalette
import ly.img.android.sdk.config.StickerCategoryClass
import ly.img.android.sdk.config.StickerClass
import ly.img.android.sdk.config.StickerItemClass
import ly.img.android.sdk.config.TintMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** What a host sets on its settings list before the launch is what the editor shows, after the Intent's Parcel. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class HostSettingsTest {
    /**
     * Robolectric's application: its cache directory holds the generated pictures, and it is the
     * context of the StateHandlers built directly in the last test.
     */
    private val context = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Writes a 64 x 48 PNG of one colour into the cache directory and returns its file Uri; a name
     * used twice overwrites the earlier file, so each test passes its own names.
     */
    private fun image(name: String, color: Int): Uri {
        val file = File(context.cacheDir, name)
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /**
     * A new settings list of the given type with only its load source set, the state a host starts
     * from.
     */
    private fun hostList(config: ConfigType, source: Uri) = SettingsList(config).also {
        (it[LoadSettings::class.java] as LoadSettings).source = source
    }

    /**
     * Runs block on the Parcel and recycles it afterwards even when block throws; block's result
     * is returned, so the marshalled bytes or the read object outlive the Parcel.
     */
    private fun <T : Parcel, R> T.use(block: T.() -> R): R = try { block() } finally { recycle() }

    /** Starts the editor through the launcher with the Intent marshalled to bytes and back, as a device does. */
    private fun launch(settingsList: SettingsList): EditorActivity2 {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ExportLauncher(host).setSettingsList(settingsList).start(host, 1)
        val sent = shadowOf(host).nextStartedActivityForResult.intent
        // The Intent is flattened to plain bytes, so nothing reaches the editor by shared object
        // reference.
        val bytes = Parcel.obtain().use { sent.writeToParcel(this, 0); marshall() }
        // After unmarshall the position sits at the end of the data, so it must be rewound to 0
        // before createFromParcel reads the Intent.
        val received = Parcel.obtain().use { unmarshall(bytes, 0, bytes.size); setDataPosition(0); Intent.CREATOR.createFromParcel(this) }
        // The activity class is taken from the component of the Intent the launcher built, not
        // fixed by the test.
        @Suppress("UNCHECKED_CAST")
        val editor = Class.forName(received.component!!.className) as Class<out EditorActivity2>
        // Idling after setup lets the editor's posted work run before a test reads its state.
        return Robolectric.buildActivity(editor, received).setup().get().also { idle() }
    }

    /**
     * Pushes the tool by its id, idles so its panel is built, and returns the current panel; the
     * tests call leaveCurrentTool(false) before opening the next tool.
     */
    private fun open(editor: EditorActivity2, toolId: String) =
        editor.stateHandler[UiStateMenu::class].run { pushToolById(toolId); idle(); currentToolPanel }

    /**
     * Asks the adapter for every position instead of the RecyclerView's child views, so rows that
     * are not laid out are counted too.
     */
    private fun shown(list: RecyclerView): List<AdapterItem> =
        (list.adapter as OptionAdapter).let { adapter -> (0 until adapter.itemCount).map { adapter.getItem(it) } }

    /**
     * Every item shown must be a StringKeyItem, or the cast throws ClassCastException.
     */
    private fun shownIds(list: RecyclerView) = shown(list).map { (it as StringKeyItem).identifier }

    /** Taps the row of the first item that matches, as a user does. */
    private fun tap(list: RecyclerView, match: (AdapterItem) -> Boolean) {
        // When nothing matches, position is -1, no view holder is found, and the !! below ends the
        // test.
        val position = shown(list).indexOfFirst(match)
        // findViewHolderForAdapterPosition only finds rows that have been laid out, so the list
        // scrolls to the row and idles before the lookup.
        list.scrollToPosition(position)
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    @Test
    fun theHostsListsAndStickerLayerReachThePhotoEditorOverTheDefaults() {
        val list = hostList(ConfigType.PESDK, image("host_photo.png", Color.BLUE))
        // The filter asset is registered so that the filter item host_filter refers to an asset
        // the editor knows.
        list.getAssetConfig().getAssetList(FilterAsset::class.java).add(FilterAsset("host_filter", 0.4f))
        val filters = listOf(FilterItem("imgly_filter_none", "None"), FilterItem("host_filter", "Host"))
        (list[UiConfigFilter::class.java] as UiConfigFilter).setFilterList(filters)
        val fonts = listOf(FontItem("imgly_font_aleo_bold", "Aleo Bold"), FontItem("imgly_font_amaticsc", "Amaticsc"))
        (list[UiConfigText::class.java] as UiConfigText).setFontList(fonts)
        val asset = ImageStickerAsset("host_sticker", ImageSource.create(image("host_sticker.png", Color.RED)))
        list.getAssetConfig().updateAssets(true, asset)
        // The host's category joins the default categories, which the list holds since it was made.
        val categories = (list[UiConfigSticker::class.java] as UiConfigSticker).stickerLists
        // The identifiers are copied before the host's category is added, so the expected list is
        // the defaults in their order followed by host_category.
        val defaultCategories = categories.map { it!!.identifier }
        assertTrue(defaultCategories.isNotEmpty())
        categories.add(ItemListItem("host_category", "Host", asset.imageSource, listOf(StickerItem("host_sticker", "Host", asset.imageSource))))
        (list[LayerListSettings::class.java] as LayerListSettings).addLayer(ImageStickerLayerSettings(asset))

        val editor = launch(list)

        // Each tool must list exactly the host's items, in the host's order: the filter list
        // first, then the font list.
        assertEquals(filters.map { it.identifier }, shownIds(open(editor, "imgly_tool_filter").panelView.findViewById(R.id.optionList)))
        // The tool is left before the next push, so open returns the newly pushed panel.
        editor.stateHandler[UiStateMenu::class].leaveCurrentTool(false)
        assertEquals(fonts.map { it.identifier }, shownIds(open(editor, "imgly_tool_text_font").panelView.findViewById(R.id.optionList)))
        editor.stateHandler[UiStateMenu::class].leaveCurrentTool(false)
        val stickerTool = open(editor, "imgly_tool_sticker_selection").panelView
        assertEquals(defaultCategories + "host_category", shownIds(stickerTool.findViewById(R.id.optionList)))
        // single() requires the editor's layer list to hold exactly one layer, so a missing or
        // doubled sticker layer fails here.
        val layer = editor.stateHandler[LayerListSettings::class].layerSettingsList.single() as ImageStickerLayerSettings
        assertEquals("host_sticker", layer.getCurrentConfig().id)
        // After unparcelling, the layer must be bound to the editor's own state handler.
        assertSame(editor.stateHandler, layer.stateHandler)
    }

    @Test
    fun theHostsClipsAndTheirTrimReachTheVideoEditor() {
        // None of the video files is written; the test compares only the composition's Uris and
        // trim offsets.
        val list = hostList(ConfigType.VESDK, Uri.fromFile(File(context.cacheDir, "host_video.mp4")))
        val clips = listOf(Uri.fromFile(File(context.cacheDir, "first.mp4")), Uri.fromFile(File(context.cacheDir, "second.mp4")))
        val composition = list[VideoCompositionSettings::class.java] as VideoCompositionSettings
        clips.forEach { composition.addVideo(VideoPartData(it)) }
        // Only the second clip is trimmed, from 1_000_000_000 to 3_000_000_000; the first keeps
        // its default start offset, which the assertion below expects to be 0.
        composition.videos[1].startOffset = 1_000_000_000L
        composition.videos[1].endOffset = 3_000_000_000L

        val editor = launch(list)

        val parts = editor.stateHandler[VideoCompositionSettings::class].videos
        assertEquals(clips, parts.map { it.videoSource.uri })
        assertEquals(listOf(0L, 1_000_000_000L), parts.map { it.startOffset })
        assertEquals(3_000_000_000L, parts[1].endOffset)
    }

    @Test
    fun stickerClassPutsThePersonalStickerItemFirstAndSetsTheStickerColours() {
        val list = hostList(ConfigType.PESDK, image("config_photo.png", Color.BLUE))
        // Opaque red and green as ARGB ints, compared later with the palette's ColorItem colours.
        val colors = listOf(0xFFFF0000.toInt(), 0xFF00FF00.toInt())
        // The host configures stickers through StickerClass, and applyOn writes that configuration
        // onto the list.
        StickerClass().apply {
            personalStickers = true
            this.colors = colors.map { value -> ColorPalette().apply { color = ly.img.android.sdk.config.Color().apply { this.value = value } } }.toTypedArray()
            categories = arrayOf(
                StickerCategoryClass().apply {
                    identifier = "config_shapes"
                    items = arrayOf(StickerItemClass().apply {
                        identifier = "config_star"
                        stickerURI = AssetURI().apply { uri = image("config_star.png", Color.WHITE) }
                        tintMode = TintMode.COLORIZED
                    })
                },
                StickerCategoryClass().apply { identifier = "imgly_sticker_category_first_pack" }
            )
        }.applyOn(list)

        val editor = launch(list)

        val categories = open(editor, "imgly_tool_sticker_selection").panelView.findViewById<RecyclerView>(R.id.optionList)
        // With personalStickers set, the first row is the item for adding a personal sticker, and
        // the configured categories follow in their given order.
        assertTrue(shown(categories).first() is AddPersonalStickerItem)
        assertEquals(listOf("config_shapes", "imgly_sticker_category_first_pack"), shownIds(categories).drop(1))

        // The configured sticker is colourised: its colour option opens the palette, the ratio item first.
        tap(categories) { (it as? StringKeyItem)?.identifier == "config_shapes" }
        // The sticker grid has no layout manager yet, so the item is handed to the tool as its row would.
        val star = (editor.stateHandler[UiConfigSticker::class].getItem("config_shapes") as ItemListItem).items.single() as StickerItem
        (editor.stateHandler[UiStateMenu::class].currentToolPanel as StickerToolPanel).onItemClick(star)
        idle()
        // Clicking the item must add the sticker as a layer and select it.
        assertEquals("config_star", (editor.stateHandler[LayerListSettings::class].getSelected() as ImageStickerLayerSettings).getCurrentConfig().id)
        // The tap replaces the current panel, so the palette is read from a panel that is looked
        // up again on the next line.
        tap(editor.stateHandler[UiStateMenu::class].currentToolPanel.panelView.findViewById(R.id.optionList)) { (it as? IntegerOptionItem)?.value == 2 }
        val palette = shown(editor.stateHandler[UiStateMenu::class].currentToolPanel.panelView.findViewById(R.id.optionList))
        assertTrue(palette.first() is ColorRatioItem)
        // After the ratio item, the palette lists the two configured colours in their given order.
        assertEquals(colors, palette.drop(1).map { (it as ColorItem).config.color })
    }

    @Test
    fun aSessionsDumpKeepsItsStickerLayerOnceAndItsToolLayersOnce() {
        // A session without an activity; its LayerListSettings already holds the FocusSettings
        // layer before the sticker is added.
        val session = StateHandler(context, SettingsList(ConfigType.PESDK))
        val focus = session[FocusSettings::class]
        val sticker = ImageStickerLayerSettings(session[ly.img.android.pesdk.backend.model.state.AssetConfig::class]
            .requireAsset(ImageStickerAsset::class.java, "imgly_sticker_first_pack_square") as ImageStickerAsset)
        session[LayerListSettings::class].addLayer(sticker)
        assertEquals(listOf(focus, sticker), session[LayerListSettings::class].layerSettingsList)

        // The dump is written as a Parcelable and read back as a new SettingsList, as happens when
        // it crosses a process.
        val bytes = Parcel.obtain().use { writeParcelable(session.createSettingsListDump(), 0); marshall() }
        val restored = Parcel.obtain().use {
            unmarshall(bytes, 0, bytes.size); setDataPosition(0)
            readParcelable<SettingsList>(SettingsList::class.java.classLoader)!!
        }
        val editor = StateHandler(context, restored)

        val layers = editor[LayerListSettings::class].layerSettingsList
        // Exactly two layers, in the same order: the focus layer and the sticker each come back
        // once, not once from the dump and again from the defaults.
        assertEquals(listOf(FocusSettings::class.java, ImageStickerLayerSettings::class.java), layers.map { it.javaClass })
        // The restored focus layer is the new handler's own FocusSettings instance, not a separate
        // copy.
        assertSame(editor[FocusSettings::class], layers[0])
        assertEquals("imgly_sticker_first_pack_square", (layers[1] as ImageStickerLayerSettings).getCurrentConfig().id)
        // The restored sticker is bound to the new handler, not to the session it was dumped from.
        assertSame(editor, layers[1].stateHandler)
    }
}
