/*
 * Opens the photo editor through the launcher on a 64 × 48 gray photo, then sends single-finger
 * MotionEvents straight to the preview view and checks the settings that result. onScreen turns a
 * point given relative to the image into stage coordinates through the current transformed crop.
 * finger, drag and tap build event sequences with set timing. The main looper is idled after each
 * step, so delayed calls and animations can finish before anything is checked.
 */
package ly.img.android.pesdk.backend.views

import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import java.time.Duration
import launcher.openPhotoEditor
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.ui.activity.EditorActivity2
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.StickerToolPanel
import ly.img.android.pesdk.ui.panels.TextToolPanel
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.ItemListItem
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Finger touches on the stage of the editor opened through the launcher: painting, selecting, moving, double-tapping, cropping. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class StageTouchTest {

    private lateinit var editor: EditorActivity2
    /**
     * Getters, so every access reads the editor's current state handler and view.
     */
    private val menu get() = editor.stateHandler[UiStateMenu::class]
    private val layers get() = editor.stateHandler[LayerListSettings::class]
    private val stage get() = editor.findViewById<PreviewView>(R.id.imgly_preview)

    /**
     * Runs only what is already due on the main looper, without moving the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main thread run what is due in the next [ms] milliseconds (delayed calls, animations). */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Before
    fun openEditorOnA64By48Photo() {
        // The crop test at the end depends on this image size: it expects right 64 and bottom 48.
        editor = openPhotoEditor("stage_touch.png", Color.GRAY)
        // Gives layout and loading a second before the stage size is checked.
        idleFor(1000)
        assertTrue(stage.width > 0 && stage.height > 0)
    }

    /** The screen point (in the stage) of a point of the image given relative to its size. */
    private fun onScreen(x: Float, y: Float): Pair<Float, Float> {
        // Example: with a crop starting at 100 and 400 wide, x = 0.25 maps to 100 + 0.25 × 400 =
        // 200.
        val crop = editor.stateHandler[EditorShowState::class].transformedCropRect
        return (crop.left + x * crop.width() to crop.top + y * crop.height()).also { crop.recycle() }
    }

    /** One finger through the points on the stage view, as a finger would; a drag takes longer than a tap. */
    private fun finger(vararg points: Pair<Float, Float>, hold: Long = 0, settle: Boolean = true) {
        // Every event in one gesture shares this down time.
        val start = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                points.size - 1 -> MotionEvent.ACTION_UP.also { if (hold > 0) Thread.sleep(hold) }
                else -> MotionEvent.ACTION_MOVE
            }
            // Events are spaced 16 ms apart.
            val event = MotionEvent.obtain(start, start + i * 16L, action, x, y, 0)
            stage.dispatchTouchEvent(event)
            event.recycle()
        }
        // settle = false leaves the looper alone, so a second gesture can follow at once.
        if (settle) idleFor(100)
    }

    /**
     * Four points: start, midpoint, end, and end again as the UP. From (100, 100) to (300, 200),
     * the midpoint is (200, 150).
     */
    private fun drag(from: Pair<Float, Float>, to: Pair<Float, Float>) =
        finger(from, (from.first + to.first) / 2 to (from.second + to.second) / 2, to, to, hold = 250)

    /** A tap, long enough after the last one not to make a double tap with it. */
    private fun tap(at: Pair<Float, Float>) {
        // Waits 250 ms, so this tap does not form a double tap with the one before it.
        Thread.sleep(250)
        finger(at, at)
    }

    /** Taps the row of [list] that holds the option [value]. */
    private fun tapOption(list: HorizontalListView, value: Int) {
        val adapter = list.adapter as OptionAdapter
        // Finds the first IntegerOptionItem carrying value; first throws if no row has it.
        val position = (0 until adapter.itemCount).first { (adapter.getItem(it) as? IntegerOptionItem)?.value == value }
        // The row is scrolled into view and the looper idled, so a bound view holder exists to
        // click.
        list.scrollToPosition(position)
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    @Test
    fun aBrushStrokeIsOneUndoStepAndTheQuickRowHidesUnderTheColourTool() {
        val brush = editor.stateHandler[BrushSettings::class]
        menu.pushToolById("imgly_tool_brush")
        idle()
        val panel = menu.currentToolPanel
        val quick = panel.panelView.findViewById<HorizontalListView>(R.id.quickOptionList)

        // Two separate strokes, which should become two paint chunks.
        drag(onScreen(0.2f, 0.2f), onScreen(0.8f, 0.3f))
        drag(onScreen(0.2f, 0.7f), onScreen(0.8f, 0.8f))
        val (first, second) = brush.painting.paintChunks.toList()
        // Chunk points are stored relative to the image, so the starts read back as about 0.2 and
        // 0.7.
        assertEquals(0.2f, first.points.getPoint(0)[0], 0.01f)
        assertEquals(0.7f, second.points.getPoint(0)[1], 0.01f)

        tapOption(quick, 3) // undo
        assertEquals(listOf(first), brush.painting.paintChunks.toList())
        tapOption(quick, 2) // redo
        assertEquals(listOf(first, second), brush.painting.paintChunks.toList())

        tapOption(panel.panelView.findViewById(R.id.optionList), 4) // colour
        // Opening the colour tool hides the quick row, and leaving the tool shows it again.
        assertEquals(View.INVISIBLE, quick.visibility)
        menu.leaveCurrentTool(false)
        idle()
        assertEquals(View.VISIBLE, quick.visibility)
    }

    @Test
    fun aTapSelectsAPlacedStickerAndADragMovesIt() {
        menu.pushToolById("imgly_tool_sticker_selection")
        idle()
        val stickers = menu.currentToolPanel as StickerToolPanel
        val category = editor.stateHandler[UiConfigSticker::class].getItem("imgly_sticker_category_shapes") as ItemListItem
        // The category is opened first, and then the badge sticker inside it is placed.
        stickers.onItemClick(category)
        stickers.onItemClick(category.items.map { it as StickerItem }.first { it.identifier == "imgly_sticker_shapes_badge_04" })
        idle()
        val sticker = layers.layerSettingsList.filterIsInstance<ImageStickerLayerSettings>().single()
        // Leaving the tool ends the selection, so the stage taps below start with nothing
        // selected.
        menu.leaveCurrentTool(false)
        idleFor(100)
        assertNull(layers.getSelected())

        // A tap near the corner misses the sticker placed in the middle, so nothing becomes
        // selected.
        tap(onScreen(0.05f, 0.05f))
        assertNull(layers.getSelected())
        tap(onScreen(0.5f, 0.5f))
        assertSame(sticker, layers.getSelected())
        // Selecting the sticker also opens its options tool.
        assertEquals("imgly_tool_sticker_options", menu.currentToolData.id)

        drag(onScreen(0.5f, 0.5f), onScreen(0.75f, 0.25f))
        // A drag from the middle moves the sticker to about (0.75, 0.25) of the image.
        assertEquals(0.75, sticker.getPositionX(), 0.02)
        assertEquals(0.25, sticker.getPositionY(), 0.02)
    }

    @Test
    fun aDoubleTapOnATextOpensItsTextEditing() {
        // A text placed earlier, not selected now.
        val ui = editor.stateHandler[UiConfigText::class]
        val font = editor.stateHandler[AssetConfig::class].requireAsset(FontAsset::class.java, ui.defaultFontId) as FontAsset
        // The text is built from the UI's default font, alignment and colours, added directly to
        // the layer list and not selected.
        val text = TextLayerSettings(TextStickerConfig("Hello", ui.defaultTextAlignment, font, ui.defaultTextColor, ui.resolvedDefaultTextBackgroundColor))
        layers.addLayer(text)
        idleFor(100)

        val middle = onScreen(0.5f, 0.5f)
        // The first tap selects the text and opens the text options.
        tap(middle)
        assertSame(text, layers.getSelected())
        assertEquals("imgly_tool_text_options", menu.currentToolData.id)

        // Two taps with no idle between them count as a double tap, which opens the text editing
        // panel with the current text.
        finger(middle, middle, settle = false)
        finger(middle, middle)
        assertTrue(menu.currentToolPanel is TextToolPanel)
        assertEquals("Hello", menu.currentToolPanel.panelView.findViewById<EditText>(R.id.imgly_text_input)!!.text.toString())
    }

    @Test
    fun aDragOnACropCornerChangesTheCropAndKeepsTheCornerUnderTheFinger() {
        val transform = editor.stateHandler[TransformSettings::class]
        menu.pushToolById("imgly_tool_transform")
        idleFor(1000)

        val (x, y) = onScreen(0f, 0f)
        val (toX, toY) = onScreen(0.25f, 0.5f)
        // DOWN and MOVE are sent without UP, so the stage can be checked while the drag is still
        // going on.
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to (x to y), MotionEvent.ACTION_MOVE to (toX to toY))) {
            MotionEvent.obtain(0, 0, action, at.first, at.second, 0).also { stage.dispatchTouchEvent(it) }.recycle()
        }
        // While the finger drags, the stage follows so that the corner stays under it.
        val (cornerX, cornerY) = onScreen(0f, 0f)
        assertEquals(toX, cornerX, 1f)
        assertEquals(toY, cornerY, 1f)
        // The pause before UP keeps the gesture from counting as a tap.
        Thread.sleep(250)
        MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0).also { stage.dispatchTouchEvent(it) }.recycle()
        idleFor(1000)
        val crop = transform.cropRect
        // Dragging the top-left corner to (0.25, 0.5) of the 64 × 48 image gives 16 and 24, while
        // the right and bottom edges stay at 64 and 48.
        assertEquals(16f, crop.left, 1f)
        assertEquals(24f, crop.top, 1f)
        assertEquals(64f, crop.right, 0.5f)
        assertEquals(48f, crop.bottom, 0.5f)
    }
}
