/*
 * Opens the photo editor on a blue photo and works its sticker tool the way a user would. Stickers
 * are chosen from a category, either through the panels' click handlers or by tapping list rows,
 * after which the sticker layers in the layer list and the menu's current tool are checked.
 * Further tests use the options panel for flip, ink colour, add, bring to front, delete and
 * replace, and check that a double tap adds one sticker when auto-select is off. The smart date,
 * clock and time stickers are drawn on a bitmap and checked pixel by pixel. Two tests set the
 * default locale to US, and it is put back after each test.
 */
package ly.img.android.pesdk.ui.panels

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.provider.Settings
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin
import launcher.openPhotoEditor
import launcher.waitOnMainLooper
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.StickerAssetList
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CanvasSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.ui.activity.EditorActivity2
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ColorRatioItem
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.ItemListItem
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stickers.BlackUnpaddedDateSticker
import stickers.PlainTimeSticker
import uiresources.LayoutIds

/** The sticker tool and its options in the real editor, and the smart stickers drawn on the CPU canvas. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class StickerToolTest {

    /**
     * Read when the instance is built, before any test changes the default locale, so
     * restoreLocale can put it back.
     */
    private val locale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openEditorOnAPhoto(): EditorActivity2 = openPhotoEditor("sticker_test.png", Color.BLUE)

    /** Opens the sticker tool from the menu state and taps [stickerId] in its category, as a user does. */
    private fun chooseSticker(editor: EditorActivity2, category: String, stickerId: String) {
        val menu = editor.stateHandler[UiStateMenu::class]
        // The selection tool is opened only if it is not already current, so the helper also works
        // when the selection tool sits above an options panel, as after "Add" or "Replace".
        if (menu.currentToolData.id != "imgly_tool_sticker_selection") {
            menu.replaceWithToolById("imgly_tool_sticker_selection")
            idle()
        }
        val panel = menu.currentToolPanel as StickerToolPanel
        val list = editor.stateHandler[UiConfigSticker::class].getItem(category) as ItemListItem
        // The category is clicked first and then one of its items, in that order, as on screen.
        panel.onItemClick(list)
        panel.onItemClick(list.items.map { it as StickerItem }.first { it.identifier == stickerId })
        idle()
    }

    /**
     * Only image sticker layers, kept in layer list order, so index order matches stacking order.
     */
    private fun stickers(editor: EditorActivity2) =
        editor.stateHandler[LayerListSettings::class].layerSettingsList.filterIsInstance<ImageStickerLayerSettings>()

    /**
     * Throws if no item has the value.
     */
    private fun option(list: List<IntegerOptionItem>, value: Int) = list.first { it.value == value }

    /** The option values the options panel shows now. */
    private fun shownOptions(panel: AbstractToolPanel): List<Int> {
        val adapter = panel.panelView.findViewById<HorizontalListView>(LayoutIds.optionList)!!.adapter as OptionAdapter
        return (0 until adapter.itemCount).map { (adapter.getItem(it) as IntegerOptionItem).value }
    }

    @Test
    fun choosingAStickerAddsItsLayerAndOpensItsOptions() {
        val editor = openEditorOnAPhoto()
        val menu = editor.stateHandler[UiStateMenu::class]

        chooseSticker(editor, "imgly_sticker_category_shapes", "imgly_sticker_shapes_badge_04")

        val sticker = stickers(editor).single()
        assertEquals("imgly_sticker_shapes_badge_04", sticker.getCurrentConfig().id)
        // The new layer is also the selected one.
        assertSame(sticker, editor.stateHandler[LayerListSettings::class].getSelected())
        assertEquals("imgly_tool_sticker_options", menu.currentToolData.id)
        // The options panel has to be attached as well as current.
        assertTrue(menu.currentToolPanel is StickerOptionToolPanel && menu.currentToolPanel.isAttached())
    }

    @Test
    fun aStickerIsPlacedByTappingTheToolItsCategoryAndItsRow() {
        val editor = openEditorOnAPhoto()
        val menu = editor.stateHandler[UiStateMenu::class]
        // Re-evaluated on each call, since every tap below changes the current panel.
        fun list(id: Int) = menu.currentToolPanel.panelView.findViewById<RecyclerView>(id)
        fun tapId(list: RecyclerView, id: String) = tapRow(list) { (it as? StringKeyItem)?.identifier == id }

        // First the menu row, then the category in the option list, then the sticker in the
        // sticker list.
        tapId(list(R.id.imgly_menu_list), "imgly_tool_sticker_selection")
        tapId(list(R.id.optionList), "imgly_sticker_category_shapes")
        tapId(list(R.id.imgly_sticker_list), "imgly_sticker_shapes_badge_04")

        assertEquals("imgly_sticker_shapes_badge_04", stickers(editor).single().getCurrentConfig().id)
        // Its options open, their quick options above the main options, both in the window.
        assertEquals("imgly_tool_sticker_options", menu.currentToolData.id)
        // The first row of each list has to be shown on screen.
        assertShownInWindow(list(R.id.quickOptionList).getChildAt(0))
        assertShownInWindow(list(R.id.optionList).getChildAt(0))
    }

    @Test
    fun flipAndColourOptionsChangeTheSelectedSticker() {
        val editor = openEditorOnAPhoto()
        val menu = editor.stateHandler[UiStateMenu::class]
        val ui = editor.stateHandler[UiConfigSticker::class]
        chooseSticker(editor, "imgly_sticker_category_shapes", "imgly_sticker_shapes_badge_01")
        val sticker = stickers(editor).single()
        val options = menu.currentToolPanel as StickerOptionToolPanel

        options.onItemClick(option(ui.quickOptionList, 3)) // flip
        assertTrue(sticker.isFlipped)

        // A shape is a colourised sticker: its colour option opens the ink colour tool.
        options.onItemClick(option(ui.optionList, 2))
        idle()
        assertEquals("imgly_tool_sticker_ink_color", menu.currentToolData.id)
        // ColorRatioItem entries are skipped so that only a plain colour item with the same red
        // value is taken.
        val red = ui.stickerColorList.first { it !is ColorRatioItem && it.config.color == 0xFFE75050.toInt() }
        (menu.currentToolPanel as ColorOptionStickerInkToolPanel).onItemClick(red)
        assertEquals(0xFFE75050.toInt(), sticker.getInkColor())
    }

    @Test
    fun quickOptionsAddAnotherStickerBringTheSelectedToFrontAndDeleteIt() {
        val editor = openEditorOnAPhoto()
        val menu = editor.stateHandler[UiStateMenu::class]
        val ui = editor.stateHandler[UiConfigSticker::class]
        val layers = editor.stateHandler[LayerListSettings::class]
        chooseSticker(editor, "imgly_sticker_category_shapes", "imgly_sticker_shapes_badge_01")
        val first = stickers(editor).single()

        // "Add" ends the selection and opens the sticker selection, where a second sticker is added.
        (menu.currentToolPanel as StickerOptionToolPanel).onItemClick(option(ui.quickOptionList, 0))
        idle()
        assertEquals("imgly_tool_sticker_selection", menu.currentToolData.id)
        // Nothing stays selected while the selection tool is open.
        assertNull(layers.getSelected())
        chooseSticker(editor, "imgly_sticker_category_shapes", "imgly_sticker_shapes_badge_04")
        val second = stickers(editor).single { it !== first }
        // The second sticker comes after the first in the layer list.
        assertEquals(listOf(first, second), stickers(editor))

        layers.setSelected(first)
        // Selecting a layer opens its options again, once the looper has run.
        idle()
        val options = menu.currentToolPanel as StickerOptionToolPanel
        options.onItemClick(option(ui.quickOptionList, 6)) // to front
        // Quick value 6 moves the selected layer to the end of the layer list.
        assertSame(first, layers.layerSettingsList.last())
        options.onItemClick(option(ui.quickOptionList, 7)) // delete
        // Delete (quick value 7) removes only the selected sticker.
        assertEquals(listOf(second), stickers(editor))
    }

    @Test
    fun aSmartDateStickerIsPlacedFromItsCategory() {
        val editor = openEditorOnAPhoto()
        chooseSticker(editor, "imgly_sticker_category_smart", "imgly_smart_sticker_date")
        // The group's item places its first sticker.
        assertEquals("imgly_smart_sticker_date_0", stickers(editor).single().getCurrentConfig().id)
    }

    /**
     * Takes the asset at index in the sticker list registered under the group id. The cast fails
     * if that id is not a sticker list.
     */
    private fun smartSticker(assets: AssetConfig, group: String, index: Int) =
        (assets.findAsset(ImageStickerAsset::class, group) as StickerAssetList).getAsset(index)

    @Test
    fun smartDateAndClockStickersDrawTheCurrentDateAndTime() {
        Locale.setDefault(Locale.US)
        val context = RuntimeEnvironment.getApplication()
        val editor = openEditorOnAPhoto()
        val assets = editor.stateHandler[AssetConfig::class]

        // before and after bracket the sticker's creation, so the text has to match one of the two
        // dates even if the day changes in between.
        val before = Date()
        val date = BlackUnpaddedDateSticker(context)
        val after = Date()
        val long = DateFormat.getDateInstance(DateFormat.LONG)
        assertTrue(date.text, date.text == long.format(before) || date.text == long.format(after))
        // The group's fourth asset has to be as wide as the sticker built above.
        val dateBitmap = smartSticker(assets, "imgly_smart_sticker_date", 3).imageSource.bitmap
        assertEquals(date.size.width, dateBitmap.width)
        assertEquals(Color.TRANSPARENT, dateBitmap.getPixel(0, 0)) // padding around the black text
        // Somewhere along the middle row there is a fully opaque pixel of the text.
        assertTrue((0 until dateBitmap.width).any { Color.alpha(dateBitmap.getPixel(it, dateBitmap.height / 2)) == 255 })

        // The clock (black hands on a white face) is drawn at the time it is made.
        var clock: Bitmap
        var time: Calendar
        // Repeats until the minute is the same after the clock was drawn as before, so time and
        // drawing agree.
        do {
            time = Calendar.getInstance()
            clock = smartSticker(assets, "imgly_smart_sticker_time_clock", 1).imageSource.bitmap
        } while (Calendar.getInstance().get(Calendar.MINUTE) != time.get(Calendar.MINUTE))
        // Angles are clockwise from twelve o'clock around the centre (512, 512). Minute 15 is 90
        // degrees, which at radius 330 gives the pixel (842, 512).
        fun pixelAt(degrees: Double, radius: Double): Int {
            val angle = Math.toRadians(degrees)
            return clock.getPixel((512 + radius * sin(angle)).toInt(), (512 - radius * cos(angle)).toInt())
        }
        // Six degrees per minute. The minute hand is checked at exactly this angle.
        val minuteAngle = 6.0 * time.get(Calendar.MINUTE)
        assertEquals(Color.BLACK, pixelAt(minuteAngle, 330.0))
        assertEquals(Color.WHITE, pixelAt(minuteAngle + 180, 330.0)) // beyond the shorter hour hand
        // Thirty degrees per hour on Calendar.HOUR, which runs 0 to 11. The hour hand is checked
        // at radius 200.
        assertEquals(Color.BLACK, pixelAt(30.0 * time.get(Calendar.HOUR), 200.0))
    }

    @Test
    fun choosingAgainWithAStickerSelectedReplacesItsSourceAndDropsColoursTheNewOneCannotHave() {
        val editor = openEditorOnAPhoto()
        val menu = editor.stateHandler[UiStateMenu::class]
        val ui = editor.stateHandler[UiConfigSticker::class]
        chooseSticker(editor, "imgly_sticker_category_shapes", "imgly_sticker_shapes_badge_01")
        val sticker = stickers(editor).single()
        // The ink colour is set so it can be seen dropped after the replace.
        sticker.setInkColor(Color.RED)
        // Options of a colourised sticker: replace, opacity and its ink colour (duration is for video only).
        assertEquals(listOf(14, 13, 2), shownOptions(menu.currentToolPanel))

        // "Replace" opens the selection above the options; a sticker chosen there replaces the selected one.
        (menu.currentToolPanel as StickerOptionToolPanel).onItemClick(option(ui.optionList, 14))
        idle()
        chooseSticker(editor, "imgly_sticker_category_animated", "imgly_sticker_animated_heart")
        // The test waits on the main looper until the layer's config id has changed.
        waitOnMainLooper { sticker.getCurrentConfig().id == "imgly_sticker_animated_heart" }
        // The same layer object stays, with a new source.
        assertSame(sticker, stickers(editor).single())
        assertEquals(0, sticker.getInkColor()) // an animated sticker has no colour options

        // Back in its options (as after a tap on it), the sticker shows no colour item.
        menu.leaveCurrentTool(false)
        // openLayerTool opens the tool for the selected layer in the layer list settings.
        menu.openLayerTool(editor.stateHandler[LayerListSettings::class])
        idle()
        assertEquals("imgly_tool_sticker_options", menu.currentToolData.id)
        assertEquals(listOf(14, 13), shownOptions(menu.currentToolPanel))
    }

    @Test
    fun withoutAutoSelectADoubleTapAddsOneStickerAndLeavesTheTool() {
        val editor = openEditorOnAPhoto()
        val menu = editor.stateHandler[UiStateMenu::class]
        // With auto-select off, a newly placed sticker is not selected.
        editor.stateHandler[CanvasSettings::class].autoSelectSprites = false
        menu.replaceWithToolById("imgly_tool_sticker_selection")
        idle()
        val panel = menu.currentToolPanel as StickerToolPanel
        val list = editor.stateHandler[UiConfigSticker::class].getItem("imgly_sticker_category_shapes") as ItemListItem
        val badge = list.items.first() as StickerItem

        panel.onItemClick(badge)
        // The same item twice, as in a double tap.
        panel.onItemClick(badge)
        idle()

        // One sticker, nothing selected, and the editor back on the main menu.
        assertEquals(1, stickers(editor).size)
        assertNull(editor.stateHandler[LayerListSettings::class].getSelected())
        assertEquals("imgly_tool_mainmenu", menu.currentToolData.id)
    }

    @Test
    fun aTimeStickerFollowsTheTwelveOrTwentyFourHourSetting() {
        Locale.setDefault(Locale.US)
        val context = RuntimeEnvironment.getApplication()
        fun timeSticker(setting: String): Pair<PlainTimeSticker, Date> {
            // Writes the system 12/24-hour setting before each sticker is built, since the sticker
            // reads it when it is made.
            Settings.System.putString(context.contentResolver, Settings.System.TIME_12_24, setting)
            while (true) {
                val before = Date()
                val sticker = PlainTimeSticker(context)
                // Dividing epoch milliseconds by 60000 gives whole minutes. The sticker is kept
                // only if no minute boundary fell while it was built, so the text matches
                // `before`.
                if (Date().time / 60000 == before.time / 60000) return sticker to before
            }
        }

        val (h24, at24) = timeSticker("24")
        assertEquals(java.text.SimpleDateFormat("HH:mm", Locale.US).format(at24), h24.text)
        val (h12, at12) = timeSticker("12")
        assertEquals(java.text.SimpleDateFormat("hh:mm", Locale.US).format(at12), h12.text)
        // The twelve-hour sticker is taller: the am/pm marker is drawn below the time.
        assertTrue(h12.size.height > h24.size.height)
        val bitmap = Bitmap.createBitmap(h12.size.width, h12.size.height, Bitmap.Config.ARGB_8888)
        h12.draw(android.graphics.Canvas(bitmap))
        // The lower half of the added height: below the time's digits, whose round bottoms may reach a little lower in one of the two.
        val markerRows = ((h24.size.height + h12.size.height) / 2 until h12.size.height)
        // The marker rows have ink in the right half of the bitmap.
        assertTrue(markerRows.any { y -> (bitmap.width / 2 until bitmap.width).any { Color.alpha(bitmap.getPixel(it, y)) > 0 } })
        // The marker rows have no ink in the left quarter.
        assertFalse(markerRows.any { y -> (0 until bitmap.width / 4).any { Color.alpha(bitmap.getPixel(it, y)) > 0 } })
    }
}
