package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Rect
import app.request.OperationRequest
import app.request.Request
import delegates.PropertyDelegate
import java.util.IdentityHashMap
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.layer.base.GlCanvasLayer
import ly.img.android.pesdk.backend.layer.base.GlDrawLayer
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import textures.ChunkTexture

/**
 * Draws the visible layers of [LayerListSettings] that draw with GL over the image, bottom first.
 * Each layer settings gets its layer ([AbsLayerSettings.createLayer]) on its first draw; a GL layer
 * stays attached to the session while its settings are in the list and is told the image rect, on
 * attaching and when it changes. A layer that is not finished yet makes the result preliminary.
 */
class RoxLayerCombineOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val layerListSettings: LayerListSettings by lazy { stateHandler.getStateModel(LayerListSettings::class.java) }

    private val frameBufferTexture by PropertyDelegate { GlFrameBufferTexture() }

    private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

    private val layers = IdentityHashMap<AbsLayerSettings, LayerCallbacks?>()

    private val imageRect = Rect()

    override fun doOperation(requested: OperationRequest): ChunkTexture? {
        val sourceRequest = Request.obtain(requested)
        val source = requestSourceAsTexture(sourceRequest)
        sourceRequest.recycle()

        val drawLayers = updateLayers()
        if (drawLayers.isEmpty()) {
            return source
        }

        val target = frameBufferTexture
        // The source is copied first, so the layers are drawn over it.
        target.load(source)
        var isComplete = true
        try {
            target.activate(false)
            for (layer in drawLayers) {
                val done = when (layer) {
                    is GlDrawLayer -> layer.glDrawLayer(requested)
                    is GlCanvasLayer -> !layer.shouldRender() || layer.glDrawLayer(requested, source)
                    else -> true
                }
                if (!done) {
                    isComplete = false
                }
            }
        } finally {
            target.deactivate()
        }
        if (!isComplete) {
            flagAsIncomplete()
        }
        return target
    }

    /**
     * Makes the layers of new layer settings, lets go of those whose settings left the list and
     * returns the visible layers that draw with GL, in list order.
     */
    private fun updateLayers(): List<LayerCallbacks> {
        val settingsList = layerListSettings.layerSettingsList
        val rect = showState.getImageRect()
        if (rect != imageRect) {
            imageRect.set(rect)
            layers.values.forEach { it?.setImageRect(rect) }
        }
        val iterator = layers.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (settingsList.none { it === entry.key }) {
                entry.value?.onDetached()
                iterator.remove()
            }
        }
        // The preview draws the stage's own layers, the ones that take its touches.
        val stage = if (isHeadlessRendered) null else showState.getPreviewView()
        val drawLayers = ArrayList<LayerCallbacks>()
        for (settings in settingsList) {
            val layer = if (layers.containsKey(settings)) {
                layers[settings]
            } else {
                // Only layers that draw with GL are kept and attached here.
                (stage?.getLayer(settings) ?: settings.createLayer())?.takeIf { it is GlDrawLayer || it is GlCanvasLayer }
                    ?.also { it.onAttached(); it.setImageRect(imageRect) }.also { layers[settings] = it }
            }
            if (layer != null && layerListSettings.isLayerVisible(settings)) {
                drawLayers.add(layer)
            }
        }
        return drawLayers
    }

    override fun onOperatorReleased() {
        for (layer in layers.values) {
            layer?.onDetached()
        }
        layers.clear()
    }
}
