/*
 * Drives the text and text-design tools through the photo editor opened by `openPhotoEditor`,
 * feeding input through menu state, panel views and key or touch helpers. Every test calls
 * `openEditor` first, because `menu`, `layers` and `uiText` read the editor's state handler each
 * time they are used. After each push, leave or selection, the main looper is idled so the panel
 * views exist before the next step. The tests check the layers' text, colour, font and alignment,
 * duplicate and cancel behaviour, the word layout of designs, and `TextDrawer` measuring and input
 * filtering.
 */
package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.text.SpannedString
import android.view.KeyEvent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import geometry.MultiRect
import launcher.openPhotoEditor
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.ui.activity.EditorActivity2
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import obvilix.ObviLix
import obvilix.ObviLixBold
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import pk.WordBlock
import text.TextDrawer
import textdesignui.TextLayoutViewIds

/** The text tool and the text designs, driven in the editor opened through the launcher. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class TextToolTest {

    /**
     * Runs every task queued on the main looper, so that panel changes posted by the editor have
     * happened before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private lateinit var editor: EditorActivity2
    /**
     * These getters look the state up again on each use, so they follow the editor opened by the
     * current test; any use before `openEditor` fails on the uninitialised `editor`.
     */
    private val menu get() = editor.stateHandler[UiStateMenu::class]
    private val layers get() = editor.stateHandler[LayerListSettings::class]
    private val uiText get() = editor.stateHandler[UiConfigText::class]

    private fun openEditor() {
        editor = openPhotoEditor("text_tool_test.png", Color.RED)
    }

    /** Opens a text entry tool (or takes the one open), types the text and accepts or cancels. */
    private fun enter(toolId: String?, text: String, field: Int = R.id.imgly_text_input, cancel: Boolean = false) {
        // With a null `toolId` the text goes into whatever tool is already open, as in the
        // edit-text paths of the tests.
        if (toolId != null) menu.pushToolById(toolId)
        idle()
        // The `!!` makes a missing field fail here when the open panel has no view with that id,
        // such as a design input given the plain text id.
        menu.currentToolPanel.panelView.findViewById<EditText>(field)!!.setText(text)
        // The text is set before leaving, so `cancel` decides whether that text reaches a layer at
        // all.
        menu.leaveCurrentTool(cancel)
        idle()
    }

    /** Selects the layer as a tap on it does: the editor opens the text options. */
    private fun options(layer: TextLayerSettings): TextOptionToolPanel {
        layers.setSelected(layer)
        idle()
        // The cast throws if selecting the layer opened any other panel, which makes the cast
        // itself part of the check.
        return menu.currentToolPanel as TextOptionToolPanel
    }

    /**
     * `first` throws when no option carries that value, so an unknown value fails the test
     * immediately.
     */
    private fun option(value: Int) = uiText.optionList.first { it.value == value }

    private fun list(id: Int) = menu.currentToolPanel.panelView.findViewById<RecyclerView>(id)
    private fun field(id: Int) = menu.currentToolPanel.panelView.findViewById<EditText>(id)
    private fun tapTool(id: String) = tapRow(list(R.id.imgly_menu_list)) { (it as? StringKeyItem)?.identifier == id }
    private fun tapOption(listId: Int, value: Int) = tapRow(list(listId)) { (it as? IntegerOptionItem)?.value == value }

    /** Presses Enter as the on-screen keyboard sends it to the window: the press and the release together. */
    private fun pressEnter() {
        // Both events go to the activity rather than the field, so the test covers the window's
        // own key handling and not only the edit text.
        editor.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        editor.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        settle()
    }

    /** The options of a layer open with both option rows in the window. */
    private fun assertOptionsShow(toolId: String) {
        assertEquals(toolId, menu.currentToolData.id)
        // Only the first child of each list is checked, which is enough to show that each row has
        // been laid out in the window.
        assertShownInWindow(list(R.id.quickOptionList).getChildAt(0))
        assertShownInWindow(list(R.id.optionList).getChildAt(0))
    }

    @Test
    fun aNewTextKeepsItsOptionsOpenAndItsWordsAreChangedFromThem() {
        openEditor()
        tapTool("imgly_tool_text")
        field(R.id.imgly_text_input).setText("Hello")
        // The tool is accepted with its button, not with `leaveCurrentTool`, so the path a tap
        // takes is the one under test.
        tapButton(editor.findViewById(R.id.imgly_accept_button))
        val layer = layers.layerSettingsList.single() as TextLayerSettings
        // The new layer is selected right away, and that selection is what keeps the text options
        // open afterwards.
        assertSame(layer, layers.getSelected())
        assertOptionsShow("imgly_tool_text_options")

        // "Text" opens the entry on the layer's words; the keyboard's Enter takes the new ones.
        tapOption(R.id.optionList, 1)
        assertEquals("Hello", field(R.id.imgly_text_input).text.toString())
        field(R.id.imgly_text_input).setText("Goodbye")
        // Enter is pressed while the entry panel is open; the assertions then show that it both
        // stores the words and returns to the options.
        pressEnter()
        assertEquals("Goodbye", layer.textConfig.text)
        assertOptionsShow("imgly_tool_text_options")
    }

    @Test
    fun aTextDesignIsAcceptedWithEnterAndItsOptionsOpenTheDesignsAndClose() {
        openEditor()
        tapTool("imgly_tool_text_design")
        // The third colour of the design list is picked, so that a non-default colour can be
        // traced into `overlayColor`.
        val colour = editor.stateHandler[UiConfigObviLix::class].textColorList[2]
        // The match is by identity, so the row tapped holds exactly this colour item.
        tapRow(list(R.id.imgly_text_design_list)) { it === colour }
        field(R.id.imgly_text_design_input).setText("big news")
        pressEnter()
        val layer = layers.layerSettingsList.single() as ObviLixLayerSettings
        assertEquals("big news", layer.getText())
        assertEquals(colour.config.color, layer.overlayColor)
        assertOptionsShow("imgly_tool_text_design_options")

        // The option with value 7 opens the design layout tool, as the next assertion shows.
        tapOption(R.id.optionList, 7)
        assertEquals("imgly_tool_text_design_layout", menu.currentToolData.id)
        tapButton(editor.findViewById(R.id.imgly_accept_button))
        // The quick "close" option leaves the options.
        tapOption(R.id.quickOptionList, 5)
        assertEquals("imgly_tool_mainmenu", menu.currentToolData.id)
        // Closing the options keeps the same single layer, so leaving the design options neither
        // removes nor replaces it.
        assertSame(layer, layers.layerSettingsList.single())
    }

    @Test
    fun enteringTextAddsATextLayerWithThatText() {
        openEditor()
        // The leading and trailing spaces are there to show that they are trimmed: "  Hello world
        // " is stored as "Hello world".
        enter("imgly_tool_text", "  Hello world ")

        val layer = layers.layerSettingsList.single() as TextLayerSettings
        assertEquals("Hello world", layer.textConfig.text)
        assertEquals(uiText.defaultFontId, layer.textConfig.font.id)
        assertEquals(uiText.defaultTextColor, layer.textConfig.color)
    }

    @Test
    fun theOptionPanelsChangeColourAndFontOfTheLayer() {
        openEditor()
        enter("imgly_tool_text", "Colour")
        val layer = layers.layerSettingsList.single() as TextLayerSettings
        val optionPanel = options(layer)
        assertEquals("imgly_tool_text_options", menu.currentToolData.id)

        // The option with value 3 opens the foreground colour panel; the cast below fails if it
        // opens anything else.
        optionPanel.onItemClick(option(3))
        idle()
        // `first` needs black to be in the configured colour list, otherwise the test throws here.
        val black = uiText.textColorList.first { it.config.color == Color.BLACK }
        (menu.currentToolPanel as ColorOptionTextForegroundToolPanel).onItemClick(black)
        // The colour panel is accepted before the layer is checked, so the colour is seen after
        // acceptance.
        menu.leaveCurrentTool(false)
        idle()
        assertEquals(Color.BLACK, layer.textConfig.color)

        optionPanel.onItemClick(option(2))
        idle()
        // Any font other than the layer's current one is taken, so the assertion can only pass if
        // the font really changed.
        val font = uiText.fontPreviewList.first { it!!.identifier != layer.textConfig.font.id }!!
        (menu.currentToolPanel as TextFontOptionToolPanel).onItemClick(font)
        assertEquals(font.identifier, layer.textConfig.font.id)
    }

    @Test
    fun aDuplicateKeepsItsOwnColourAndCancelRestoresColourAndFont() {
        openEditor()
        enter("imgly_tool_text", "Twin")
        val original = layers.layerSettingsList.single() as TextLayerSettings
        val colour = original.textConfig.color
        val font = original.textConfig.font.id
        // Picks the first colour that is neither the layer's starting colour nor 0, the
        // transparent colour int, so every recolour is a visible change.
        fun recolour(panel: TextOptionToolPanel) {
            panel.onItemClick(option(3))
            idle()
            val other = uiText.textColorList.first { it.config.color != colour && it.config.color != 0 }
            (menu.currentToolPanel as ColorOptionTextForegroundToolPanel).onItemClick(other)
            menu.leaveCurrentTool(false)
            idle()
        }

        // The quick option with value 8 duplicates the layer, and the copy becomes the selected
        // layer, which is read back on the next line.
        options(original).onItemClick(uiText.quickOptionsList.first { it.value == 8 }) // duplicate
        idle()
        val copy = layers.getSelected() as TextLayerSettings
        assertTrue(copy !== original)
        recolour(menu.currentToolPanel as TextOptionToolPanel)
        // Recolouring the copy leaves the original's colour as it was, so the two layers do not
        // share one colour setting.
        assertTrue(copy.textConfig.color != colour)
        assertEquals(colour, original.textConfig.color)
        menu.leaveCurrentTool(false)
        idle()

        // The original is reopened in fresh options, so the cancel below only covers the changes
        // made in this session.
        val optionPanel = options(original)
        recolour(optionPanel)
        optionPanel.onItemClick(option(2))
        idle()
        (menu.currentToolPanel as TextFontOptionToolPanel).onItemClick(uiText.fontPreviewList.first { it!!.identifier != font }!!)
        menu.leaveCurrentTool(false)
        idle()
        // Both changes hold while the options are open; only the cancel that follows undoes them.
        assertTrue(original.textConfig.color != colour && original.textConfig.font.id != font)
        // Cancelling the options panel itself, after its sub-tools were accepted, is what must
        // bring both colour and font back.
        menu.leaveCurrentTool(true)
        idle()
        assertEquals(colour, original.textConfig.color)
        assertEquals(font, original.textConfig.font.id)
    }

    @Test
    fun anEnteredTextDesignBecomesALayerWhoseDesignLaysTheTextOutInRows() {
        openEditor()
        // The text goes into the design tool's own label field, not the plain text input.
        enter("imgly_tool_text_design", "make it big today please", TextLayoutViewIds.labelText)

        val layer = layers.layerSettingsList.single() as ObviLixLayerSettings
        assertEquals("make it big today please", layer.getText())
        val design = layer.getObviLix()
        assertEquals(editor.stateHandler[UiConfigObviLix::class].defaultLayoutId, design.id)

        // The renderer lays the text out on the CPU like this, with the session's fonts.
        design.context = editor.stateHandler[AssetConfig::class]
        val layout = design.layoutText(layer.getText(), 1000f)
        val rows = layout.blocks.filterIsInstance<WordBlock>()
        // Joining the word rows back together with spaces must give the entered words in their
        // original order, so no word is lost or reordered.
        assertEquals("make it big today please", rows.joinToString(" ") { it.words.text() })
        var top = 0f
        for (block in layout.blocks) {
            // Each block must have height, start no higher than the previous block's bottom, and
            // fit within the 1000 width, so blocks stack downwards without overlapping.
            assertTrue(block.frame.height() > 0f && block.frame.top >= top && block.frame.right <= 1000f)
            top = block.frame.bottom
        }
        // The whole layout ends below the last block's bottom, so it takes up more height than its
        // blocks alone.
        assertTrue(layout.height > top)
    }

    @Test
    fun textEntryEditsTheSelectedLayerAndBlankOrCancelAddsNothing() {
        openEditor()
        // A text of spaces only, a cancelled text and a cancelled design must all leave the layer
        // list empty.
        enter("imgly_tool_text", "   ")
        enter("imgly_tool_text", "Kept", cancel = true)
        enter("imgly_tool_text_design", "kept too", TextLayoutViewIds.labelText, cancel = true)
        assertTrue(layers.layerSettingsList.isEmpty())

        enter("imgly_tool_text", "First")
        val layer = layers.layerSettingsList.single() as TextLayerSettings
        // "Edit text" of the options opens the entry on the layer's text and changes that layer.
        options(layer).onOptionSelected(ToolItem(1))
        idle()
        assertEquals("First", menu.currentToolPanel.panelView.findViewById<EditText>(R.id.imgly_text_input)!!.text.toString())
        // A null tool id types into the entry that is already open, so the edit goes to the
        // selected layer rather than making a new one.
        enter(null, "Second")
        assertEquals("Second", (layers.layerSettingsList.single() as TextLayerSettings).textConfig.text)

        // Blank text removes the edited layer.
        options(layer).onOptionSelected(ToolItem(1))
        // No idle is needed before this, because `enter` idles before it reads the field.
        enter(null, " ")
        assertTrue(layers.layerSettingsList.isEmpty())
    }

    @Test
    fun alignmentCyclesAndTheLastChoicesSeedTheNextText() {
        openEditor()
        enter("imgly_tool_text", "Aligned")
        val first = layers.layerSettingsList.single() as TextLayerSettings
        val optionPanel = options(first)
        assertEquals(Paint.Align.CENTER, first.textConfig.align)
        // Three presses of option 5 go RIGHT, LEFT, CENTER, a full cycle back to the start.
        val seen = (1..3).map { optionPanel.onItemClick(option(5)); first.textConfig.align }
        assertEquals(listOf(Paint.Align.RIGHT, Paint.Align.LEFT, Paint.Align.CENTER), seen)
        // A fourth press leaves the layer on RIGHT, the alignment that the next new text is
        // expected to take.
        optionPanel.onItemClick(option(5))
        // Returning to the ground menu deselects the layer, so the colour chosen next belongs to
        // no layer.
        menu.popToGround()
        idle()

        // A colour chosen with no text selected changes no layer, but the next new text takes it.
        menu.pushToolById("imgly_tool_text_foreground_color")
        idle()
        val red = uiText.textColorList.first { it.config.color != first.textConfig.color && it.config.color != 0 }
        (menu.currentToolPanel as ColorOptionTextForegroundToolPanel).onItemClick(red)
        menu.leaveCurrentTool(false)
        // The choice made without a selection leaves the existing layer's colour unchanged.
        assertTrue(first.textConfig.color != red.config.color)

        enter("imgly_tool_text", "Next")
        val next = layers.layerSettingsList.filterIsInstance<TextLayerSettings>().first { it !== first }
        assertEquals(red.config.color, next.textConfig.color)
        // The new layer takes both the colour chosen with no selection and the last alignment
        // used.
        assertEquals(Paint.Align.RIGHT, next.textConfig.align)
    }

    @Test
    fun designLayoutGroupsWordsRepeatablyAndSkipsBlankText() {
        openEditor()
        val assets = editor.stateHandler[AssetConfig::class]
        val plain = ObviLix().apply { context = assets }
        // Five words: ceil(sqrt(5)) = 3 rows of at most 2 words.
        val layout = plain.layoutText("one two three four five", 500f)
        assertEquals(listOf("one two", "three four", "five"), layout.blocks.map { (it as WordBlock).words.text() })
        // The same text gives the same layout again.
        val frames = { l: lk.TextLayout -> l.blocks.map { it.frame.toString() } }
        assertEquals(frames(layout), frames(plain.layoutText("one two three four five", 500f)))
        // Text of only whitespace and a newline gives no blocks at all.
        assertTrue(plain.layoutText(" \n ", 500f).blocks.isEmpty())

        val bold = ObviLixBold().apply { context = assets }
        // The bold design stores the words in upper case: "big news" is laid out as "BIG NEWS".
        assertEquals("BIG NEWS", bold.layoutText("big news", 500f).blocks.joinToString(" ") { (it as WordBlock).words.text() })
    }

    @Test
    fun textDrawerMeasuresLinesAndKeepsEmojisOut() {
        val filter = TextDrawer.createInputFilter()
        // Filtering the range 0 to 4 keeps "a" and "b" and drops the two emoji chars between them.
        assertEquals("ab", filter.filter("a\uD83D\uDE00b", 0, 4, SpannedString(""), 0, 0).toString())
        // Input with nothing to drop gives null, which by the `InputFilter` contract means the
        // source is accepted as it is.
        assertNull(filter.filter("plain", 0, 5, SpannedString(""), 0, 0))
        assertFalse(TextDrawer.isOutlineSupported("hi \uD83D\uDE00"))
        assertTrue(TextDrawer.isOutlineSupported("hi"))

        val drawer = TextDrawer().apply { setSize(40); setText("a\nlonger line", true) }
        val box = drawer.getRealRect(MultiRect.obtain())
        // Two lines give a height of twice the line height, rounded up.
        assertEquals(Math.ceil(2.0 * drawer.lineHeight).toFloat(), box.height())
        // The width is set by the wider line, "longer line", rounded up.
        assertEquals(Math.ceil(drawer.textPaint.measureText("longer line").toDouble()).toFloat(), box.width())
    }
}
