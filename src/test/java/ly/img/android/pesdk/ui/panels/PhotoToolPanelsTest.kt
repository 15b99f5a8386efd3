/*
 * Opens the real editor on a 64 x 48 photo before each test and pushes the filter, adjustment,
 * focus and transform tools onto its menu state. Rows are tapped through the panels' lists and
 * sliders are moved with real touch events, after which the filter, colour adjustment, focus and
 * transform settings are read back. The tests cover accepting and cancelling a tool, undo inside a
 * tool, and how each slider position maps to an adjustment's value. Every step that changes the UI
 * is followed by idling the main looper, so posted work has run before the assertions.
 */
package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import filter.FilterAsset
import filters.LutFilter
import launcher.openPhotoEditor
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.ui.activity.EditorActivity2
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.FilterItem
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The filter, adjustment, focus and crop tools, opened in the real editor and driven through their lists and sliders. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class PhotoToolPanelsTest {

    // The editor keeps the session (and so the settings) alive for the test.
    private lateinit var editor: EditorActivity2
    private lateinit var menu: UiStateMenu

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun openEditorOnA64By48Photo() {
        editor = openPhotoEditor("panels_test.png", Color.BLUE)
        menu = editor.stateHandler[UiStateMenu::class]
    }

    private fun open(toolId: String): AbstractToolPanel {
        menu.pushToolById(toolId)
        idle()
        // Every helper and test works on a panel that has finished setting up. A tool that did not
        // become ready fails here rather than at a later tap.
        return menu.currentToolPanel.also { assertTrue(it.isReady) }
    }

    /**
     * Defaults to the main option list. Passing R.id.quickOptionList reaches the undo and redo row
     * instead.
     */
    private fun AbstractToolPanel.list(id: Int = R.id.optionList) = panelView.findViewById<HorizontalListView>(id)
    private fun AbstractToolPanel.slider() = panelView.findViewById<SeekSlider>(R.id.imgly_seek_slider)

    /**
     * Rows are matched by their item: by string identifier here, and by integer value in tapValue.
     */
    private fun tapId(list: HorizontalListView, id: String) = tapRow(list) { (it as? StringKeyItem)?.identifier == id }
    private fun tapValue(list: HorizontalListView, value: Int) = tapRow(list) { (it as? IntegerOptionItem)?.value == value }

    /** Drags the slider to a fraction of its width and lets go. */
    private fun drag(slider: SeekSlider, fraction: Float) {
        // DOWN, MOVE and UP all at x = width * fraction at half height, so 1f presses the right
        // edge and 0f the left edge, and the release happens where the press was.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(0, 0, action, slider.width * fraction, slider.height / 2f, 0)
            slider.dispatchTouchEvent(event)
            event.recycle()
        }
        // The slider's change can go through posted work, so the looper is drained before the
        // value is read.
        idle()
    }

    @Test
    fun aBuiltInPresetIsChosenFromTheListAndItsIntensitySetWithTheSlider() {
        val filterSettings = editor.stateHandler[FilterSettings::class]
        val panel = open("imgly_tool_filter")
        // The list holds "None" and each preset the editor registers, each with a colour table of its own colour.
        val presets = editor.stateHandler[AssetConfig::class].getAssetList(FilterAsset::class.java).filterIsInstance<LutFilter>()
        val adapter = panel.list().adapter as OptionAdapter
        // Row order: "None" first, then the presets in the order the asset config registers them.
        assertEquals(listOf(FilterAsset.NONE.id) + presets.map { it.id }, (0 until adapter.itemCount).map { (adapter.getItem(it) as FilterItem).identifier })
        // Counts the distinct top-left colours of the presets' colour tables. The set drops
        // repeats, so two presets sharing a colour would lower the count.
        assertEquals(69, presets.map { it.lutImage.getPixel(0, 0) }.toSet().size)

        tapId(panel.list(), "imgly_lut_z0_2")
        assertTrue(filterSettings.filter is wi.z0_2)
        // Choosing a preset puts the intensity slider on screen, and the drag below needs it laid
        // out with a width.
        assertShownInWindow(panel.slider())
        drag(panel.slider(), 0.5f)
        // A tolerance of 0.01 because the value comes from a touch position in pixels.
        assertEquals(0.5f, filterSettings.intensity, 0.01f)
    }

    @Test
    fun movingAnAdjustmentSetsThatAdjustment() {
        val adjustments = editor.stateHandler[ColorAdjustmentSettings::class]
        val panel = open("imgly_tool_adjustment")
        // Value 4 selects brightness. The full right drag gives brightness 1, while contrast keeps
        // its 0.
        tapValue(panel.list(), 4)
        drag(panel.slider(), 1f)
        assertEquals(1f, adjustments.brightness, 0f)
        assertEquals(0f, adjustments.contrast, 0f)
    }

    @Test
    fun choosingAFocusModeSetsIt() {
        val focus = editor.stateHandler[FocusSettings::class]
        val panel = open("imgly_tool_focus")
        // The focus settings are in edit mode only while their tool is open.
        assertTrue(focus.isInEditMode)
        tapValue(panel.list(), 1)
        assertEquals(FocusSettings.MODE.RADIAL, focus.focusMode)
        menu.leaveCurrentTool(false)
        idle()
        // Accepting ends edit mode and keeps the chosen radial mode.
        assertFalse(focus.isInEditMode)
        assertEquals(FocusSettings.MODE.RADIAL, focus.focusMode)
    }

    @Test
    fun choosingACropAspectSetsIt() {
        val transform = editor.stateHandler[TransformSettings::class]
        val panel = open("imgly_tool_transform")
        tapId(panel.list(), "imgly_crop_1_1")
        assertEquals("imgly_crop_1_1", transform.aspectAsset.id)
        val crop = transform.cropRect
        // A 1:1 crop on a 64 x 48 image is limited by the shorter side: 48 x 48.
        assertEquals(48f, crop.width(), 0.5f)
        assertEquals(48f, crop.height(), 0.5f)
        // The crop rect from the settings is recycled once it has been read.
        crop.recycle()
    }

    @Test
    fun cancelRevertsTheToolsChangeAndAcceptKeepsIt() {
        // The crop has its own revert (the crop rect is cloned into the history).
        val transform = editor.stateHandler[TransformSettings::class]
        tapId(open("imgly_tool_transform").list(), "imgly_crop_1_1")
        menu.leaveCurrentTool(true)
        idle()
        val crop = transform.cropRect
        // After the cancel the crop is the whole 64 x 48 image again.
        assertEquals(64f, crop.width(), 0.5f)
        assertEquals(48f, crop.height(), 0.5f)
        crop.recycle()

        val filterSettings = editor.stateHandler[FilterSettings::class]
        tapId(open("imgly_tool_filter").list(), "imgly_lut_a_2")
        menu.leaveCurrentTool(true)
        idle()
        // Cancel puts back the very NONE instance, which is why this is checked with assertSame.
        assertSame(FilterAsset.NONE, filterSettings.filter)

        tapId(open("imgly_tool_filter").list(), "imgly_lut_b_2")
        menu.leaveCurrentTool(false)
        idle()
        // Leaving with false accepts, and the b_2 preset stays.
        assertTrue(filterSettings.filter is wi.b_2)

        // A tool cancelled after another was accepted reverts only its own change.
        tapId(open("imgly_tool_transform").list(), "imgly_crop_1_1")
        menu.leaveCurrentTool(true)
        idle()
        // Cancelling the later crop leaves the earlier accepted filter in place.
        assertTrue(filterSettings.filter is wi.b_2)
        val keptCrop = transform.cropRect
        assertEquals(64f, keptCrop.width(), 0.5f)
        keptCrop.recycle()
    }

    @Test
    fun filterIntensityFollowsTheSliderAndOnlyADifferentDefaultResetsIt() {
        // The host lists two of the built-in presets (wi.*), a filter of its own and one that is not registered.
        editor.stateHandler[AssetConfig::class].getAssetList(FilterAsset::class.java).add(FilterAsset("test_filter_soft", 0.4f))
        // Replaces the rows the filter tool lists. test_filter_missing has no asset behind it.
        editor.stateHandler[UiConfigFilter::class].setFilterList(
            listOf("imgly_filter_none", "imgly_lut_a_2", "imgly_lut_b_2", "test_filter_soft", "test_filter_missing")
                .map { FilterItem(it, it) }
        )
        val filterSettings = editor.stateHandler[FilterSettings::class]
        val panel = open("imgly_tool_filter")
        tapId(panel.list(), "imgly_lut_a_2")
        drag(panel.slider(), 0.5f)
        assertEquals(0.5f, filterSettings.intensity, 0.01f)

        // Same default intensity as before (1): the user's intensity stays.
        tapId(panel.list(), "imgly_lut_b_2")
        // a_2 and b_2 both default to 1. The default is unchanged, so the 0.5 from the slider is
        // kept.
        assertEquals(0.5f, filterSettings.intensity, 0.01f)
        // Another default: the intensity jumps to it.
        tapId(panel.list(), "test_filter_soft")
        assertEquals("test_filter_soft", filterSettings.filter.id)
        // The default moves from 1 to 0.4, so the intensity becomes 0.4 exactly and the 0.5 from
        // the slider is dropped.
        assertEquals(0.4f, filterSettings.intensity, 0f)
        // An item without a registered filter changes nothing.
        tapId(panel.list(), "test_filter_missing")
        assertEquals("test_filter_soft", filterSettings.filter.id)
    }

    @Test
    fun adjustmentSlidersMapTheirRangesAndResetClearsAll() {
        val adjustments = editor.stateHandler[ColorAdjustmentSettings::class]
        val panel = open("imgly_tool_adjustment")
        // Gamma: the negative half counts half (1 + p / 2), the positive half fully.
        tapValue(panel.list(), 3)
        drag(panel.slider(), 0f)
        // Slider 0 is p = -1, so gamma = 1 + (-1) / 2 = 0.5.
        assertEquals(0.5f, adjustments.gamma, 1e-4f)
        drag(panel.slider(), 1f)
        // Slider 1 is p = 1, so gamma = 1 + 1 = 2.
        assertEquals(2f, adjustments.gamma, 1e-4f)
        // Contrast doubles its positive side only; shadows double both sides.
        tapValue(panel.list(), 5)
        drag(panel.slider(), 1f)
        assertEquals(2f, adjustments.contrast, 1e-4f)
        drag(panel.slider(), 0f)
        // Slider 0 gives contrast -1. Only the positive side is doubled.
        assertEquals(-1f, adjustments.contrast, 1e-4f)
        tapValue(panel.list(), 11)
        drag(panel.slider(), 1f)
        // Value 11 selects shadows: slider 1 gives 2, since both sides are doubled.
        assertEquals(2f, adjustments.shadow, 1e-4f)
        // Tapping the open adjustment again closes it: the slider then edits nothing.
        tapValue(panel.list(), 11)
        drag(panel.slider(), 0f)
        assertEquals(2f, adjustments.shadow, 1e-4f)

        // Value 14 resets every adjustment: gamma back to 1, and contrast and shadow back to 0.
        tapValue(panel.list(), 14)
        assertEquals(1f, adjustments.gamma, 0f)
        assertEquals(0f, adjustments.contrast, 0f)
        assertEquals(0f, adjustments.shadow, 0f)
    }

    @Test
    fun adjustmentQuickOptionsUndoAndRedoInsideTheTool() {
        val adjustments = editor.stateHandler[ColorAdjustmentSettings::class]
        val panel = open("imgly_tool_adjustment")
        tapValue(panel.list(), 4)
        drag(panel.slider(), 1f)
        assertEquals(1f, adjustments.brightness, 0f)

        // Quick value 0 undoes the brightness step and quick value 1 redoes it, without leaving
        // the tool.
        tapValue(panel.list(R.id.quickOptionList), 0)
        assertEquals(0f, adjustments.brightness, 0f)
        tapValue(panel.list(R.id.quickOptionList), 1)
        assertEquals(1f, adjustments.brightness, 0f)
    }

    @Test
    fun theCropResetItemGivesBackTheWholeImage() {
        val transform = editor.stateHandler[TransformSettings::class]
        val panel = open("imgly_tool_transform")
        tapId(panel.list(), "imgly_crop_16_9")
        // Choosing 16:9 fixes the aspect.
        assertTrue(transform.isFixedAspect)
        tapId(panel.list(), "imgly_crop_reset")
        // The reset item lifts the fixed aspect and sets the crop back to the full 64 x 48 image.
        assertFalse(transform.isFixedAspect)
        val crop = transform.cropRect
        assertEquals(64f, crop.width(), 0.5f)
        assertEquals(48f, crop.height(), 0.5f)
        crop.recycle()
    }
}
