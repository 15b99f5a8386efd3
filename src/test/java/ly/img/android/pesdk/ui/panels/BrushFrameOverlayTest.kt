/*
 * Opens the photo editor the way a host does and drives its brush, frame and overlay tools through
 * their panels, then reads the effect back from the shared settings models. The menu state
 * supplies the current panel. Sliders are moved by calling the panel's seek callbacks directly,
 * and brush strokes are sent as motion events straight to a brush layer built from the brush
 * settings. Each property getter goes back to the current editor's state handler, so openTool has
 * to run before any of them is read.
 */
package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import blending.BlendMode
import commonres.LayoutIds
import launcher.openPhotoEditor
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.BrushLayer
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.ui.activity.EditorActivity2
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.OverlayItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.PooledTouchEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The brush, frame and overlay tools, driven through the panels of the editor opened by the launcher. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class BrushFrameOverlayTest {

    /**
     * Set by openTool. The getters below throw until it has run.
     */
    private lateinit var editor: EditorActivity2
    /**
     * Getters rather than stored values, so they always read from whichever editor openTool opened
     * last.
     */
    private val menu get() = editor.stateHandler[UiStateMenu::class]
    private val frame get() = editor.stateHandler[FrameSettings::class]
    private val overlay get() = editor.stateHandler[OverlaySettings::class]
    private val brush get() = editor.stateHandler[BrushSettings::class]

    /**
     * Runs every task queued on the main looper, so whatever the editor posts after a click or a
     * leave has finished before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the photo editor as a host does, then [toolId] from its main menu. */
    private fun openTool(toolId: String): AbstractToolPanel {
        editor = openPhotoEditor("brushframe.png", Color.GRAY)
        return fromMenu(toolId)
    }

    private fun fromMenu(toolId: String): AbstractToolPanel {
        // The tool item is taken from the main menu config and clicked on the menu panel that is
        // showing, as a tap would do.
        val tool = editor.stateHandler[UiConfigMainMenu::class].itemList.findById(toolId, false)
        (menu.currentToolPanel as MenuToolPanel).onItemClick(tool)
        idle()
        return menu.currentToolPanel
    }

    /**
     * Returns the first item with the given value. It throws if none matches, or if an item that
     * is not an IntegerOptionItem comes before the match.
     */
    private fun option(items: List<*>, value: Int) = items.first { (it as IntegerOptionItem).value == value } as IntegerOptionItem

    /**
     * Depth-first search in pre-order: returns the view itself if it has the type, or else the
     * first match among its children taken in index order, or null.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    /** A drag on the panel's own slider that ends on [value]. */
    private fun drag(panel: AbstractToolPanel, value: Float) {
        // Takes the first SeekSlider under the panel's view. The cast below fails for any panel
        // that does not listen to its slider.
        val slider = find(panel.panelView, SeekSlider::class.java)!!
        (panel as SeekSlider.SeekChangeListener).onSeekChanged(slider, value)
        // Changed and then finished, in that order, as at the end of a real drag, so the panel can
        // both apply the value and record it.
        panel.onSeekFinished(slider, value)
    }

    /** One finger stroke over the points (in image pixels) on the brush layer. */
    private fun stroke(layer: BrushLayer, vararg points: Pair<Float, Float>) {
        val time = SystemClock.uptimeMillis()
        // The first point is DOWN, the last is UP and any in between are MOVE. Two points
        // therefore give DOWN then UP, and a single point would only give DOWN.
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                points.size - 1 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            // Each event is 16 ms after the one before it, all from one start time, and takes the
            // point's coordinates in image pixels unchanged.
            val event = MotionEvent.obtain(time, time + i * 16L, action, x, y, 0)
            layer.onMotionEvent(PooledTouchEvent.obtain(event))
            // Recycled as soon as the layer has handled the pooled wrapper made from it.
            event.recycle()
        }
    }

    /** The brush layer as the editor creates it, on a 200 x 100 image. */
    private fun brushLayer() = (brush.createLayer() as BrushLayer).apply { setImageRect(Rect(0, 0, 200, 100)) }

    @Test
    fun choosingAFrameSetsTheFrameAndItsWidth() {
        openTool("imgly_tool_frame")
        // With no frame yet, the frame tool opens the frame list on top of its options.
        val list = menu.currentToolPanel as FrameToolPanel
        // findById is asked here with true, while the main menu lookup in fromMenu passes false.
        list.onItemClick(editor.stateHandler[UiConfigFrame::class].frameList.findById("imgly_frame_art_decor", true))

        assertEquals("imgly_frame_art_decor", frame.getCurrentFrameConfig().id)
        // The frame's width comes from choosing it, before any slider is touched.
        assertEquals(0.1f, frame.frameScale, 0f)
    }

    @Test
    fun pickingAFrameLeavesOneOptionPanelThatShowsTheWidth() {
        openTool("imgly_tool_frame")
        val config = editor.stateHandler[UiConfigFrame::class]
        (menu.currentToolPanel as FrameToolPanel).onItemClick(config.frameList.findById("imgly_frame_art_decor", true))
        idle()
        // Accepting the list leaves the options panel that opened underneath it.
        menu.leaveCurrentTool(false)
        idle()

        // Counted over the whole stack, so a second options panel pushed while the list is taken
        // away would fail this check.
        assertEquals(1, menu.toolStack.count { it.toolPanel is FrameOptionToolPanel })
        val options = menu.currentToolPanel as FrameOptionToolPanel
        val adapter = options.panelView.findViewById<HorizontalListView>(LayoutIds.optionList)!!.adapter as OptionAdapter
        // Reads the options the adapter actually shows, not the config list, and taps the single
        // one with value 3, whose slider sets the width.
        options.onItemClick((0 until adapter.itemCount).map { adapter.getItem(it) as IntegerOptionItem }.single { it.value == 3 })
        drag(options, 0.3f)
        assertEquals(0.3f, frame.frameScale, 0f)
    }

    @Test
    fun choosingAnOverlaySetsItsBlendModeAndIntensity() {
        val panel = openTool("imgly_tool_overlay") as OverlayToolPanel
        // Choosing the rain overlay gives it the OVERLAY blend mode and full intensity without any
        // slider move.
        panel.applyOverlayEntity(editor.stateHandler[UiConfigOverlay::class].overlayList.findById("imgly_overlay_rain") as OverlayItem)
        assertEquals("imgly_overlay_rain", overlay.overlayAsset.id)
        assertEquals(BlendMode.OVERLAY, overlay.blendMode)
        assertEquals(1f, overlay.intensity, 0f)

        drag(panel, 0.4f)
        // A loose tolerance, since the intensity may not come back bit for bit from the 0.4 handed
        // to the slider.
        assertEquals(0.4f, overlay.intensity, 1e-6f)
    }

    @Test
    fun brushStrokesTakeTheChosenColourAndSizeAndUndoRemovesTheLast() {
        val panel = openTool("imgly_tool_brush") as BrushToolPanel
        val config = editor.stateHandler[UiConfigBrush::class]
        // The colour row (below the quick options) opens the brush colour tool; red is picked there.
        tapRow(panel.panelView.findViewById(LayoutIds.optionList)) { (it as? IntegerOptionItem)?.value == 4 }
        // Red is picked out of the colour list by its exact ARGB value.
        val red = config.colorList.first { it.config.color == 0xFFE75050.toInt() }
        (menu.currentToolPanel as ColorOptionBrushToolPanel).onItemClick(red)
        // Leaving the colour tool brings the brush panel back on top, with the chosen colour kept
        // in the settings.
        menu.leaveCurrentTool(false)
        // Action value 5 switches the slider to the brush size, so the drag below sets the size to
        // 0.2.
        panel.onItemClick(option(config.actionList, 5))
        drag(panel, 0.2f)

        val layer = brushLayer()
        stroke(layer, 20f to 10f, 60f to 50f, 100f to 50f)
        val first = brush.painting.paintChunks.single()
        assertEquals(0xFFE75050.toInt(), first.brush.color)
        assertEquals(0.2, first.brush.size, 1e-6)
        assertEquals(3, first.points.size())
        // Point 2 is (100, 50) in a 200 x 100 image: 100 / 200 = 0.5 and 50 / 100 = 0.5.
        assertEquals(listOf(0.5f, 0.5f), first.points.getPoint(2).toList())

        // A stroke sent to the layer itself makes no history step (the stage's touch end does); the size step after it does.
        drag(panel, 0.1f)
        stroke(layer, 10f to 90f, 190f to 90f)
        drag(panel, 0.15f)
        // The second chunk has the size that was set before it was drawn, not the 0.15 set
        // afterwards.
        assertEquals(0.1, brush.painting.paintChunks[1].brush.size, 1e-6)
        // Undo (quick value 3) goes back to the step saved by the 0.1 drag, before the second
        // stroke, so only the first chunk is left.
        panel.onItemClick(option(config.quickOptionList, 3))
        assertEquals(listOf(first), brush.painting.paintChunks.toList())
    }

    @Test
    fun frameWidthIsUndoneOnTheToolLevelAndOnlyRegisteredFramesApply() {
        openTool("imgly_tool_frame")
        val config = editor.stateHandler[UiConfigFrame::class]
        (menu.currentToolPanel as FrameToolPanel).onItemClick(config.frameList.findById("imgly_frame_art_decor", true))
        menu.leaveCurrentTool(false)
        idle()
        val options = menu.currentToolPanel as FrameOptionToolPanel

        // Option 3 switches the slider to the frame width.
        options.onItemClick(option(config.optionList, 3))
        drag(options, 0.2f)
        assertEquals(0.2f, frame.frameScale, 0f)
        // Quick option 2 undoes within the tool. The width goes back to the 0.1 that choosing the
        // frame set, and the frame itself stays.
        options.onItemClick(option(config.quickOptionList, 2))
        assertEquals(0.1f, frame.frameScale, 0f)
        assertEquals("imgly_frame_art_decor", frame.getCurrentFrameConfig().id)

        // Replace: an item without a registered frame is ignored; "None" takes the frame and its width away.
        options.onItemClick(option(config.optionList, 5))
        idle()
        val list = menu.currentToolPanel as FrameToolPanel
        // An item whose id matches no registered frame asset is ignored, and the current frame
        // stays.
        list.onItemClick(FrameItem("brushframe_unregistered", "?", ImageSource.create(Uri.parse("file:///none.png"))))
        assertEquals("imgly_frame_art_decor", frame.getCurrentFrameConfig().id)
        list.onItemClick(config.frameList.findById("imgly_frame_none", true))
        assertEquals("imgly_frame_none", frame.getCurrentFrameConfig().id)
        // With "None" the width goes to 0 as well, not back to a default.
        assertEquals(0f, frame.frameScale, 0f)
    }

    @Test
    fun reselectingAnOverlayCyclesItsBlendModeAndCancelRevertsTheOverlay() {
        val panel = openTool("imgly_tool_overlay") as OverlayToolPanel
        val golden = editor.stateHandler[UiConfigOverlay::class].overlayList.findById("imgly_overlay_golden") as OverlayItem
        panel.applyOverlayEntity(golden)
        // The golden overlay starts with LIGHTEN.
        assertEquals(BlendMode.LIGHTEN, overlay.blendMode)
        drag(panel, -0.2f)
        // The slider value of -0.2 is clamped, and the intensity stops at 0.
        assertEquals(0f, overlay.intensity, 0f)

        // LIGHTEN is the last blend mode: the next one wraps to NORMAL; the intensity goes back to the asset's.
        panel.applyOverlayEntity(golden)
        assertEquals(BlendMode.NORMAL, overlay.blendMode)
        assertEquals(1f, overlay.intensity, 0f)

        // Leaving with true cancels. The overlay, its blend mode and its intensity all go back to
        // what the settings held before the tool opened: no overlay, NORMAL and 0.5.
        menu.leaveCurrentTool(true)
        idle()
        assertEquals("imgly_overlay_none", overlay.overlayAsset.id)
        assertEquals(BlendMode.NORMAL, overlay.blendMode)
        assertEquals(0.5f, overlay.intensity, 0f)
    }

    @Test
    fun brushPaintsOnlyWhileItsToolIsOpenAndDeleteCanBeUndone() {
        val panel = openTool("imgly_tool_brush") as BrushToolPanel
        val layer = brushLayer()
        // Two points, so DOWN then UP: a complete stroke with no moves in between.
        stroke(layer, 10f to 10f, 30f to 30f)
        // No colour chosen: the stroke takes the shared default colour.
        assertEquals(BrushSettings.defaultColor, brush.painting.paintChunks.single().brush.color)

        // Leaving the tool ends the stroke in progress, and the layer then takes no strokes.
        menu.leaveCurrentTool(false)
        idle()
        // Only one chunk, and it is now closed, so the stroke in progress ended with the tool.
        assertTrue(brush.painting.paintChunks.single().isClosed())
        assertFalse(brush.isInEditMode)
        // With edit mode off, the layer ignores this stroke and the chunk count stays at 1.
        stroke(layer, 50f to 50f, 80f to 80f)
        assertEquals(1, brush.painting.paintChunks.size)

        // Reopened from the main menu, which is where leaving the tool returned to.
        val reopened = fromMenu("imgly_tool_brush") as BrushToolPanel
        val quick = editor.stateHandler[UiConfigBrush::class].quickOptionList
        // Quick value 7 removes every chunk at once. Quick value 3, the undo, then brings the
        // single chunk back.
        reopened.onItemClick(option(quick, 7))
        assertEquals(0, brush.painting.paintChunks.size)
        reopened.onItemClick(option(quick, 3))
        assertEquals(1, brush.painting.paintChunks.size)
    }
}
