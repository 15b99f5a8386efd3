package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The settings of one layer of the editor: the layer of a tool (crop, focus, frame, overlay, brush)
 * or a sprite (sticker, text). The editor keeps its layers in order in [LayerListSettings]; each
 * layer creates the object that draws it and handles its touches ([createLayer]).
 */
abstract class AbsLayerSettings : ImglySettings {

    constructor() : super()

    constructor(parcel: Parcel?) : super(parcel)

    /**
     * Edit mode belongs to the running editor, not to the edit: it is neither saved for undo nor
     * parcelled.
     */
    private var inEditModeValue = false

    /** The layer list of the session; null while the layer is not attached to a StateHandler. */
    private val layerList: LayerListSettings?
        get() = stateHandler?.getStateModel(LayerListSettings::class.java)

    /**
     * @return the object that draws this layer and handles its touches, or null for none
     */
    abstract fun createLayer(): LayerCallbacks?

    /**
     * @return the kind of stage layer this layer draws into, or null for none of its own
     */
    open fun getLayerType(): Int? = null

    /**
     * @return width by height of the layer
     */
    open fun getAspectRatio(): Float = 1f

    /** The id of the tool that edits this layer, or null when no tool does. */
    open val toolId: String?
        get() = null

    /** The id of the icon of this layer, or null. */
    open val iconRes: Int?
        get() = null

    open val isEditable: Boolean
        get() = false

    /**
     * @return the scale at which the editor shows the crop while this layer is selected; 1 fits it
     * into the stage
     */
    open fun getDefaultScale(): Float = 1f

    open fun supportsMultitouch(): Boolean = false

    /**
     * @return true for a layer that always belongs to the editor: it joins the layer list as soon as
     * it is attached, and it can't be deleted
     */
    open fun isPersistent(): Boolean = false

    /**
     * @return the group of the layer in the layer list: a layer is added above the layers of its
     * own and lower groups and below the layers of higher ones
     */
    open fun getDefaultOrder(): Int = 1

    /**
     * @return true for a layer that a tap on it can select
     */
    open fun isSelectable(): Boolean = false

    /**
     * @return the number of touch handles of the layer, or null for none
     */
    open fun getTouchPointCount(): Int? = null

    /**
     * @return the name under which this layer sends the event
     */
    open fun formatEvent(event: String): String = "${javaClass.simpleName}.$event"

    val isInEditMode: Boolean
        get() = inEditModeValue

    /**
     * Opens or closes the edit mode of the layer. A layer in edit mode is the selected one of the
     * layer list (and is added to it if it is missing); closing the edit mode of the selected layer
     * ends the selection.
     */
    open fun setInEditMode(inEditMode: Boolean) {
        val layerList = layerList
        if (inEditMode) {
            layerList?.setSelected(this)
        } else if (layerList?.getSelected() === this) {
            layerList.setSelected(null)
        }
        changeEditMode(inEditMode)
    }

    /**
     * Sets the edit mode without touching the selection. Sends "&lt;layer&gt;.EDIT_MODE" on a change.
     */
    internal fun changeEditMode(inEditMode: Boolean) {
        if (inEditModeValue != inEditMode) {
            inEditModeValue = inEditMode
            notifyChange(formatEvent("EDIT_MODE"))
        }
    }

    /**
     * Moves this layer to the top of the layer list.
     */
    fun bringToFront() {
        layerList?.moveToTop(this)
    }

    /**
     * Tells the listeners that the values of the layer changed, after a batch of changes.
     */
    fun notifyChanges() {
        notifyChange(formatEvent("STATE_CHANGED"))
    }

    /**
     * A layer that the session does not hold yet joins it, so that its events are sent.
     */
    internal fun joinSession(stateHandler: StateHandler) {
        if (isDetached) {
            attachToState(stateHandler)
        }
    }

    override fun afterAttach() {
        super.afterAttach()
        if (isPersistent()) {
            layerList?.addLayer(this)
        }
    }

    override fun clone(): Any {
        val copy = super.clone() as AbsLayerSettings
        copy.inEditModeValue = false
        return copy
    }
}
