package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import java.util.IdentityHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The layers of the editor, bottom to top, and the selected one.
 *
 * Sends [LAYER_LIST] when the list changes and [SELECTED_LAYER] when the selection does. Changes
 * made between [beginUpdate] and [endUpdate] send each event once, at the end.
 *
 * For undo, the saved state holds the list and the values of the layers that the session does not
 * hold as settings of their own (the sprites); the others are saved under their own class.
 */
open class LayerListSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    private var lock = ReentrantLock()
    private var layers = ArrayList<AbsLayerSettings>()
    @Volatile
    private var selectedLayer: AbsLayerSettings? = null

    /** The values of a layer before a change that is not committed yet, per layer. */
    private var historyLayerStates = IdentityHashMap<AbsLayerSettings, SaveState>()

    private var listChanged = false
    private var selectionChanged = false

    init {
        parcel?.readList(layers, javaClass.classLoader)
    }

    /**
     * The scale at which the editor shows the crop while a layer is selected.
     */
    class CropModeProperties(val scale: Float)

    /**
     * The layers, bottom to top, as they are now.
     */
    val layerSettingsList: List<AbsLayerSettings>
        get() = lock.withLock { ArrayList(layers) }

    fun getSelected(): AbsLayerSettings? = selectedLayer

    /**
     * Selects the layer, which joins the list if it is not in it; null ends the selection. The layer
     * that loses the selection leaves its edit mode.
     */
    fun setSelected(layer: AbsLayerSettings?) {
        var previous: AbsLayerSettings? = null
        edit {
            if (layer != null && indexOf(layer) < 0) {
                insert(layer)
            }
            if (selectedLayer !== layer) {
                previous = selectedLayer
                selectedLayer = layer
                selectionChanged = true
            }
        }
        previous?.changeEditMode(false)
    }

    /**
     * Adds the layer above the layers of its own and lower groups ([AbsLayerSettings.getDefaultOrder]).
     * A layer already in the list stays where it is.
     */
    fun addLayer(layer: AbsLayerSettings) {
        edit {
            if (indexOf(layer) < 0) {
                insert(layer)
            }
        }
    }

    fun addAndSelectLayer(layer: AbsLayerSettings) {
        edit {
            addLayer(layer)
            setSelected(layer)
        }
    }

    /**
     * Takes the layer out of the list; a selected layer is deselected.
     */
    fun removeLayer(layer: AbsLayerSettings) {
        var deselected: AbsLayerSettings? = null
        edit {
            val index = indexOf(layer)
            if (index >= 0) {
                layers.removeAt(index)
                historyLayerStates.remove(layer)
                listChanged = true
                if (selectedLayer === layer) {
                    deselected = layer
                    selectedLayer = null
                    selectionChanged = true
                }
            }
        }
        deselected?.changeEditMode(false)
    }

    /**
     * Adds a new layer or tells that one in the list changed, and selects it.
     */
    fun updateLayer(layer: AbsLayerSettings) {
        edit {
            if (indexOf(layer) < 0) {
                insert(layer)
            } else {
                listChanged = true
            }
            setSelected(layer)
        }
    }

    /**
     * Adds a copy of the layer right above it and selects the copy.
     *
     * @return the copy, or null when the layer is not in the list
     */
    fun duplicateLayer(layer: AbsLayerSettings): AbsLayerSettings? {
        val copy = edit {
            val index = indexOf(layer)
            if (index < 0) {
                null
            } else {
                (layer.clone() as AbsLayerSettings).also {
                    layers.add(index + 1, it)
                    listChanged = true
                }
            }
        }
        if (copy != null) {
            setSelected(copy)
        }
        return copy
    }

    /**
     * Keeps the values of the layer as they are now, the state before the change that follows, until
     * [commitLayer]. A layer that has such a state already keeps it.
     */
    fun replaceCurrentLayerSettingsWithHistory(layer: AbsLayerSettings) {
        edit {
            if (!historyLayerStates.containsKey(layer)) {
                historyLayerStates[layer] = layer.createSaveState()
                listChanged = true
            }
        }
    }

    fun hasHistoryLayerSettings(layer: AbsLayerSettings?): Boolean =
        layer != null && lock.withLock { historyLayerStates.containsKey(layer) }

    /**
     * The change of the layer is final: the state kept before it is dropped.
     */
    fun commitLayer(layer: AbsLayerSettings) {
        edit {
            if (historyLayerStates.remove(layer) != null) {
                listChanged = true
            }
        }
    }

    /**
     * @return true for no layer and for a layer that can't be deleted
     */
    fun isLayerLocked(layer: AbsLayerSettings?): Boolean = layer == null || layer.isPersistent()

    /**
     * @return true for a layer of the list that is not hidden
     */
    fun isLayerVisible(layer: AbsLayerSettings?): Boolean =
        layer != null && lock.withLock { indexOf(layer) >= 0 } && (layer !is SpriteLayerSettings || layer.isVisible)

    /**
     * @return true for the layer at the top of the list
     */
    fun isTopLayer(layer: AbsLayerSettings?): Boolean =
        layer != null && lock.withLock { layers.lastOrNull() === layer }

    /**
     * Puts the list in its start order, the layer groups bottom to top, and announces it.
     */
    fun initLayerList() {
        edit {
            // sortBy is stable: the layers of one group keep their order.
            layers.sortBy { it.getDefaultOrder() }
            listChanged = true
        }
    }

    /**
     * @return how the crop is shown while the selected layer is edited, or null with no selection
     */
    fun getCropModeProperties(): CropModeProperties? = selectedLayer?.let { CropModeProperties(it.getDefaultScale()) }

    /**
     * True when a layer makes a change to the image: a sprite in the list, or a layer whose values
     * differ from their defaults.
     */
    override fun hasNonDefaults(): Boolean =
        lock.withLock { layers.any { it is SpriteLayerSettings || it.hasNonDefaults() } }

    /**
     * Starts a batch of changes: until the matching [endUpdate], no other thread changes the list
     * and no event is sent.
     */
    fun beginUpdate() {
        lock.lock()
    }

    fun endUpdate() {
        lock.unlock()
        sendEvents()
    }

    internal fun moveToTop(layer: AbsLayerSettings) {
        edit {
            val index = indexOf(layer)
            if (index >= 0 && index != layers.size - 1) {
                layers.removeAt(index)
                layers.add(layer)
                listChanged = true
            }
        }
    }

    override fun createSaveState(): SaveState {
        val saveState = super.createSaveState()
        lock.withLock {
            saveState.values[LAYERS] = ArrayList(layers)
            saveState.values[LAYER_STATES] = ArrayList(layers.filterNot { isSessionSettings(it) }.map { it to it.createSaveState() })
        }
        return saveState
    }

    override fun revertState(saveState: SaveState) {
        @Suppress("UNCHECKED_CAST")
        val savedLayers = saveState.values[LAYERS] as List<AbsLayerSettings>?
        @Suppress("UNCHECKED_CAST")
        val savedStates = saveState.values[LAYER_STATES] as List<Pair<AbsLayerSettings, SaveState>>?
        var deselected: AbsLayerSettings? = null
        edit {
            if (savedLayers != null) {
                if (layers.size != savedLayers.size || layers.indices.any { layers[it] !== savedLayers[it] }) {
                    layers.clear()
                    layers.addAll(savedLayers)
                    listChanged = true
                }
                historyLayerStates.keys.retainAll { indexOf(it) >= 0 }
                val selected = selectedLayer
                if (selected != null && indexOf(selected) < 0) {
                    deselected = selected
                    selectedLayer = null
                    selectionChanged = true
                }
            }
        }
        savedStates?.forEach { (layer, state) -> layer.revertState(state) }
        deselected?.changeEditMode(false)
        super.revertState(saveState)
    }

    /**
     * Writes the layers that no other settings hold (the sprites); the persistent ones join the list
     * again when they are attached.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeList(lock.withLock { layers.filterNot { it.isPersistent() || isSessionSettings(it) } })
    }

    /** Layers that came with the list, from its host or a Parcel, join the session. */
    override fun afterAttach() {
        super.afterAttach()
        stateHandler?.let { session -> lock.withLock { layers.forEach { it.joinSession(session) } } }
    }

    /** True for a layer that the session holds as the settings of its class. */
    private fun isSessionSettings(layer: AbsLayerSettings): Boolean {
        val stateHandler = stateHandler ?: return false
        return stateHandler.containsSettings(layer.javaClass) && stateHandler.getStateModel(layer.javaClass) === layer
    }

    private fun indexOf(layer: AbsLayerSettings) = layers.indexOfFirst { it === layer }

    /** Call with the lock held. */
    private fun insert(layer: AbsLayerSettings) {
        stateHandler?.let { layer.joinSession(it) }
        val order = layer.getDefaultOrder()
        val index = layers.indexOfFirst { it.getDefaultOrder() > order }
        layers.add(if (index < 0) layers.size else index, layer)
        listChanged = true
    }

    /**
     * Runs the change with the lock held, then sends its events unless a batch is still open.
     */
    private inline fun <T> edit(change: () -> T): T {
        val result = lock.withLock(change)
        sendEvents()
        return result
    }

    private fun sendEvents() {
        if (lock.isHeldByCurrentThread) {
            return
        }
        var sendList = false
        var sendSelection = false
        lock.withLock {
            sendList = listChanged
            sendSelection = selectionChanged
            listChanged = false
            selectionChanged = false
        }
        if (sendList) {
            notifyChange(LAYER_LIST)
        }
        if (sendSelection) {
            notifyChange(SELECTED_LAYER)
        }
    }

    /**
     * A copy with its own list, holding the same layers.
     */
    override fun clone(): Any {
        val copy = super.clone() as LayerListSettings
        lock.withLock {
            copy.lock = ReentrantLock()
            copy.layers = ArrayList(layers)
            copy.historyLayerStates = IdentityHashMap(historyLayerStates)
        }
        return copy
    }

    companion object {
        const val LAYER_LIST = "LayerListSettings.LAYER_LIST"
        const val SELECTED_LAYER = "LayerListSettings.SELECTED_LAYER"

        private const val LAYERS = "LayerListSettings.layers"
        private const val LAYER_STATES = "LayerListSettings.layerStates"

        @JvmField
        val CREATOR: Parcelable.Creator<LayerListSettings> = object : Parcelable.Creator<LayerListSettings> {
            override fun createFromParcel(source: Parcel): LayerListSettings = LayerListSettings(source)

            override fun newArray(size: Int): Array<LayerListSettings?> = arrayOfNulls(size)
        }
    }
}
