package ly.img.android.pesdk.backend.views

import android.content.Context
import android.graphics.Rect
import android.opengl.GLES20
import android.util.AttributeSet
import android.view.MotionEvent
import java.util.IdentityHashMap
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.operator.rox.RoxOperator
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.backend.views.abstracts.GlView
import ly.img.android.pesdk.utils.PooledTouchEvent
import ly.img.android.pesdk.utils.ThreadUtils
import state.LayerRenderer

/**
 * The editor's preview: it renders the operation chain into the stage. While an export runs it
 * renders the export chain, whose save operation shows the exported tiles here.
 */
class PreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GlView(context, attrs, defStyleAttr), RoxOperator.Listener {

    private val showState: EditorShowState? by lazy { getStateHandler()?.getStateModel(EditorShowState::class.java) }
    private val saveState: EditorSaveState? by lazy { getStateHandler()?.getStateModel(EditorSaveState::class.java) }

    /**
     * Made on the GL thread with the first frame, so its GL objects belong to that thread.
     */
    private var roxOperator: RoxOperator? = null

    /**
     * Renders the export through this view, see [EditorSaveState.startExport].
     */
    fun startExport() {
        requestRender()
    }

    /**
     * An operation changed: the preview (or the next export step) is rendered.
     */
    override fun onChanged() {
        requestRender()
    }

    override fun drawFrame() {
        val stateHandler = getStateHandler() ?: return
        val showState = showState ?: return
        val operator = roxOperator ?: RoxOperator(stateHandler, false).also {
            val classes = showState.operationPoolClasses
            // The save operation belongs to the export chain: the preview chain before it would
            // render as an export.
            it.addOperations(*classes.filterNot { clazz -> RoxSaveOperation::class.java.isAssignableFrom(clazz) }.toTypedArray())
            it.addExportOperations(*classes)
            it.setListener(this)
            roxOperator = it
        }
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        if (saveState?.isExporting() == true) {
            operator.render(false)
        } else {
            operator.render(true)
            showState.onPreviewRendered()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        showState?.setPreviewView(this)
        layerList?.addChangeListener(layerListener)
        ThreadUtils.runOnMainThread(layerUpdate)
    }

    override fun onDetachedFromWindow() {
        if (showState?.getPreviewView() === this) {
            showState?.setPreviewView(null)
        }
        layerList?.removeCallback(layerListener)
        synchronized(stageLayers) {
            stageLayers.values.forEach { it?.onDetached() }
            stageLayers.clear()
        }
        activeLayer = null
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val location = intArrayOf(0, 0)
        getLocationOnScreen(location)
        showState?.setBounds(location[0], location[1], w, h)
        synchronized(stageLayers) { stageLayers.values.forEach { it?.onSizeChanged(w, h) } }
        requestRender()
    }

    private val layerList: LayerListSettings? by lazy { getStateHandler()?.getStateModel(LayerListSettings::class.java) }

    /**
     * The layers of the stage, one per layer settings of the list: the preview draws them and they
     * take its touches.
     */
    private val stageLayers = IdentityHashMap<AbsLayerSettings, LayerCallbacks?>()

    /** The layer of the selected layer settings, activated while it is selected. */
    private var activeLayer: LayerCallbacks? = null

    /** The layer that takes the touch in progress. */
    private var touchedLayer: LayerCallbacks? = null

    private var layerImageRect: Rect? = null

    private val layerUpdate = object : ThreadUtils.RunOnMainTask() {
        override fun run() = updateLayers()
    }

    /** A change of the layer list or of its selection updates the layers on the main thread. */
    private val layerListener = LayerRenderer { ThreadUtils.runOnMainThread(layerUpdate) }

    /**
     * The stage's layer of the settings, made on first use and attached with the stage's size and
     * the image rect.
     */
    fun getLayer(settings: AbsLayerSettings): LayerCallbacks? = synchronized(stageLayers) {
        if (stageLayers.containsKey(settings)) {
            stageLayers[settings]
        } else {
            settings.createLayer()?.also {
                it.onAttached()
                it.onSizeChanged(width, height)
                showState?.getImageRect()?.let(it::setImageRect)
            }.also { stageLayers[settings] = it }
        }
    }

    /**
     * Makes the layers of new layer settings, lets go of those whose settings left the list, hands a
     * new image rect on and activates the layer of the selected settings.
     */
    private fun updateLayers() {
        val layerList = layerList ?: return
        val settingsList = layerList.layerSettingsList
        val imageRect = showState?.getImageRect()
        synchronized(stageLayers) {
            stageLayers.entries.removeAll { (settings, layer) ->
                settingsList.none { it === settings }.also { if (it) layer?.onDetached() }
            }
            for (settings in settingsList) {
                val layer = getLayer(settings) ?: continue
                // Attached again if the preview's operator let go of it.
                layer.onAttached()
                if (imageRect != null && imageRect !== layerImageRect) layer.setImageRect(imageRect)
            }
        }
        layerImageRect = imageRect
        val selected = layerList.getSelected()?.let { getLayer(it) }
        if (selected !== activeLayer) {
            activeLayer?.onDeactivated()
            activeLayer = selected
            selected?.onActivated()
        }
    }

    /**
     * The top layer under the finger that a tap can select.
     */
    private fun selectableLayerAt(touch: PooledTouchEvent): AbsLayerSettings? =
        layerList?.layerSettingsList?.lastOrNull { settings ->
            settings.isSelectable() && getLayer(settings)?.let { it.isSelectable() && it.doRespondOnClick(touch) } == true
        }

    /**
     * A touch on the stage, in image coordinates, goes to the layer of the selected settings, or with
     * none selected to the layer under the finger (a sprite that moves without selection). A tap
     * selects the sprite under it, unless a tool's layer is selected or the selected layer takes the
     * tap itself. The editor hears of the start and end of each touch and of a double tap.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val showState = showState ?: return false
        val layerList = layerList ?: return false
        val display = showState.displayTransformation()
        val screenToImage = display.createInverted()
        display.recycle()
        val touch = PooledTouchEvent.obtain(event, screenToImage)
        screenToImage.recycle()
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            updateLayers()
            showState.notifyLayerTouchStart()
            touchedLayer = activeLayer ?: selectableLayerAt(touch)?.let { getLayer(it) }
        }
        touchedLayer?.onMotionEvent(touch)
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            if (touch.isTapCandidate && touch.isPendingTap) {
                showState.notifyLayerDoubleTapped()
            } else if (touch.isTapCandidate) {
                val selected = layerList.getSelected()
                if (selected == null || selected.isSelectable() && activeLayer?.doRespondOnClick(touch) != true) {
                    selectableLayerAt(touch)?.let { layerList.setSelected(it) }
                }
            }
            showState.notifyLayerTouchEnd()
        } else if (event.actionMasked == MotionEvent.ACTION_CANCEL) {
            showState.notifyCanceledLayerEvent()
            showState.notifyLayerTouchEnd()
        }
        touch.recycle()
        return true
    }
}
