/*
 * Tests undo and redo in the photo editor, opened fresh before each test on a 64 by 48 photo.
 * Changes are made through real panel clicks, slider drags and window taps, and the main-menu and
 * adjustment quick options then step the history back and forth. The row and tap helpers scroll
 * items into view and idle the main looper, so that views and panels exist before they are used. A
 * last test checks the clamps that `TrimSettings` reports when it is built apart from the editor,
 * before any video length is known.
 */
package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import configuration.ConfigType
import java.time.Duration
import java.util.concurrent.TimeUnit
import launcher.openPhotoEditor
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.EditorActivity2
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Undo and redo on the main menu and in the adjustment tool, in the running photo editor. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class UndoRedoTest {

    private lateinit var editor: EditorActivity2
    private lateinit var menu: UiStateMenu

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun openEditorOnA64By48Photo() {
        editor = openPhotoEditor("undo_test.png", Color.GREEN)
        menu = editor.stateHandler[UiStateMenu::class]
    }

    private fun AbstractToolPanel.list(id: Int) = panelView.findViewById<RecyclerView>(id)

    /** The row of the first item that matches, scrolled into view. */
    private fun row(list: RecyclerView, match: (AdapterItem) -> Boolean): View {
        val adapter = list.adapter as OptionAdapter
        // `first` throws when no item matches, so a missing option fails the test here.
        val position = (0 until adapter.itemCount).first { match(adapter.getItem(it)) }
        // Only bound rows have a view holder; scrolling and idling make sure that the one needed
        // is bound.
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun rowOf(list: RecyclerView, id: String) = row(list) { (it as? StringKeyItem)?.identifier == id }
    private fun rowOf(list: RecyclerView, value: Int) = row(list) { (it as? IntegerOptionItem)?.value == value }

    private fun click(row: View) {
        row.performClick()
        idle()
    }

    /** A finger tap on the window at the middle of the view, as a person taps what the window shows. */
    private fun tapOnWindow(view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        // Down and up share one time and one point, so the window sees a single tap; whatever view
        // lies on top at that point receives it.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, x, y, 0)
            editor.window.decorView.dispatchTouchEvent(event)
            event.recycle()
        }
        // Idling for a second also runs callbacks posted with a delay, and not only the ones that
        // are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun openFromMainMenu(toolId: String): AbstractToolPanel {
        click(rowOf(menu.currentToolPanel.list(R.id.imgly_menu_list), toolId))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The panel must be ready after the wait; otherwise the test fails before using it.
        return menu.currentToolPanel.also { assertTrue(it.isReady) }
    }

    private fun accept() = tapButton(editor.findViewById(R.id.imgly_accept_button))

    /**
     * Reads the width and then recycles the rect it got from `cropRect`.
     */
    private fun cropWidth() = editor.stateHandler[TransformSettings::class].cropRect.let { it.width().also { _ -> it.recycle() } }

    /** Drags the open slider to its right end and lets go. */
    private fun slideToTheEnd(panel: AbstractToolPanel) {
        val slider = panel.panelView.findViewById<View>(R.id.imgly_seek_slider)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            // The x coordinate is the slider's full width, so each event lands on its right end.
            val event = MotionEvent.obtain(0, 0, action, slider.width.toFloat(), slider.height / 2f, 0)
            slider.dispatchTouchEvent(event)
            event.recycle()
        }
        idle()
    }

    @Test
    fun oneUndoOnTheMainMenuRevertsOneAcceptedChangeAndRedoBringsItBack() {
        val adjustments = editor.stateHandler[ColorAdjustmentSettings::class]
        // The 1:1 crop of a 64 by 48 photo is 48 wide, as asserted below.
        click(rowOf(openFromMainMenu("imgly_tool_transform").list(R.id.optionList), "imgly_crop_1_1"))
        accept()
        assertEquals(48f, cropWidth(), 0.5f)
        val panel = openFromMainMenu("imgly_tool_adjustment")
        // The adjustment option with value 4 opens a slider, which the asserts show sets
        // brightness, dragged here to 1.
        click(rowOf(panel.list(R.id.optionList), 4))
        slideToTheEnd(panel)
        accept()
        // A tool only looked at adds no step.
        openFromMainMenu("imgly_tool_filter")
        // The filter tool is opened and cancelled, so the history holds only the crop and the
        // brightness.
        tapButton(editor.findViewById(R.id.imgly_cancel_button))

        val quick = menu.currentToolPanel.list(R.id.quickOptionList)
        fun choose(value: Int) = tapRow(quick) { (it as? IntegerOptionItem)?.value == value }
        val undo = { choose(0) }
        val redo = { choose(1) }
        // The first undo reverts the last step, the brightness, and leaves the crop at 48; the
        // second brings the width back to 64.
        undo()
        assertEquals(0f, adjustments.brightness, 0f)
        assertEquals(48f, cropWidth(), 0.5f)
        undo()
        assertEquals(64f, cropWidth(), 0.5f)

        // Redo replays in order: the crop first with brightness still 0, then brightness 1.
        redo()
        assertEquals(48f, cropWidth(), 0.5f)
        assertEquals(0f, adjustments.brightness, 0f)
        redo()
        assertEquals(1f, adjustments.brightness, 0f)
    }

    @Test
    fun theAdjustmentUndoAndRedoRowIsTappableAndRedoFollowsAnUndo() {
        val adjustments = editor.stateHandler[ColorAdjustmentSettings::class]
        val panel = openFromMainMenu("imgly_tool_adjustment")
        val options = panel.list(R.id.optionList)
        val quick = panel.list(R.id.quickOptionList)
        tapOnWindow(rowOf(options, 4))
        slideToTheEnd(panel)
        assertEquals(1f, adjustments.brightness, 0f)

        // The slider is open: the undo / redo row lies above it and the option list.
        tapOnWindow(rowOf(quick, 0))
        assertEquals(0f, adjustments.brightness, 0f)
        tapOnWindow(rowOf(quick, 1))
        assertEquals(1f, adjustments.brightness, 0f)

        // Closed again: the undo's revert records no step, so redo is still there.
        tapOnWindow(rowOf(options, 4))
        tapOnWindow(rowOf(quick, 0))
        assertEquals(0f, adjustments.brightness, 0f)
        tapOnWindow(rowOf(quick, 1))
        assertEquals(1f, adjustments.brightness, 0f)
    }

    @Test
    fun trimClampsAnswerWhileTheVideoLengthIsUnknown() {
        // No video is loaded yet, so its length is unknown (-1).
        val trim = StateHandler(editor, SettingsList(ConfigType.VESDK))[TrimSettings::class]
        // With the length unknown, the clamped end and the remaining duration both report -1, and
        // the start clamps to 0.
        assertEquals(-1L, trim.videoDuration)
        assertEquals(-1L, trim.clampedEndTime)
        assertEquals(0L, trim.clampedStartTime)
        assertEquals(-1L, trim.remainingDuration)
        trim.setStartTime(TimeUnit.SECONDS.toNanos(1))
        trim.setEndTime(TimeUnit.SECONDS.toNanos(2))
        trim.setTrimRange(1, 2, TimeUnit.SECONDS)

        trim.setMaximumVideoLength(3, TimeUnit.SECONDS)
        // Setting a 3 second maximum caps the trim length at 3 seconds in nanoseconds.
        assertTrue(trim.maximumTrimLength <= TimeUnit.SECONDS.toNanos(3))
        trim.remainingDuration
    }
}
