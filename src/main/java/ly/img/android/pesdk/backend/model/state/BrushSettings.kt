package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import brush.Brush
import brush.Painting
import ly.img.android.pesdk.backend.layer.BrushLayer
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import configuration.ToolType

/**
 * Backend implementation for the brush tool
 */
open class BrushSettings : AbsLayerSettings {
    /**
     * The brush size in scale of the image. 1 will result in the full image visible.
     */
    var brushSize: Float by brushSizeValue()

    /**
     * The brush hardness, defining how sharp or soft a strokes gradient is drawn.
     */
    var brushHardness: Float by brushHardnessValue()
    /**
     * Null means no color was chosen, and the getter then falls back to the shared defaultColor.
     */
    private var brushColorValue: Int? by brushColor()

    /**
     * The internal representation of the brush drawing.
     */
    var painting: Painting by painting()
        private set

    constructor() : super() {
        // Only a new instance gets its own Painting. The parcel constructor keeps whatever the
        // parcel restores.
        painting = Painting()
    }

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * This sets the default color for the brush. It can be changed by the user
     * but the Editor also should respect the default color.
     *
     * @param color for the default brush tool.
     */
    fun setBrushColor(color: Int) {
        brushColorValue = color
    }

    /**
     * @return true if a brush color is set
     */
    open fun hasBrushColor() = brushColorValue != null

    /**
     * @return the current (if set) color or the final default color
     */
    fun getBrushColorValueOrDefault(): Int {
        // Reads defaultColor at call time, so changing it affects every instance that has no color
        // of its own.
        return brushColorValue ?: Companion.defaultColor
    }

    override fun getLayerType(): Int? = 2

    /**
     * Method to check if a brush is visible or invisible on the canvas.
     *
     * @return if a brush line was drawn
     */
    override fun hasNonDefaults(): Boolean {
        val paintChunks = painting.paintChunks
        // The read lock is held only while the chunk count is read, and the finally block releases
        // it even if reading fails. One chunk is enough to count as non-default.
        paintChunks.lock()
        try {
            return paintChunks.size > 0
        } finally {
            paintChunks.unlock()
        }
    }

    /**
     * Reset any change to initial value
     */
    override fun resetToDefaults() {
        super.resetToDefaults()
        // When the brush tool is disabled, size, hardness, color and painting keep their values.
        if (isToolEnabled()) {
            // Keep these values equal to the property defaults, 0.05f and 0.5f, so reset and a
            // fresh instance agree.
            brushSize = 0.05f
            brushHardness = 0.5f
            brushColorValue = null
            // Clears the existing Painting object instead of replacing it, since its setter is
            // private.
            painting.clear()
        }
    }

    final override fun isToolEnabled() = isFlagSet(ToolType.BRUSH)

    override val toolId get() = "imgly_tool_brush"

    /**
     * Throws if called before a state handler is attached.
     */
    override fun createLayer(): LayerCallbacks = BrushLayer(stateHandler!!, this)

    override fun getAspectRatio() = 1f

    override fun supportsMultitouch() = true

    override fun attachTo(stateHandler: StateHandler) {
        super.attachTo(stateHandler)
        // Runs only after the base attach, so the painting is refreshed once the state handler is
        // available: a stroke left unfinished is ended.
        painting.commitPending()
    }

    /**
     * Returns a [Brush] that is based on the current brush (with all
     * its modifier values) and this [BrushSettings].
     */
    fun getBrushConfig() = Brush(
        brushSize, brushHardness,
        getBrushColorValueOrDefault()
    )

    companion object {
        /**
         * This is a place holder for the default color that can be used for out specific
         * Usages, when the [.brushColorValue] is `null`.
         *
         * @see .getBrushColorValueOrDefault
         */
        @JvmField
        var defaultColor = Color.WHITE

        /**
         * Creates an instance of [BrushSettings]
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BrushSettings> = object : Parcelable.Creator<BrushSettings> {
            override fun createFromParcel(`in`: Parcel): BrushSettings {
                return BrushSettings(`in`)
            }

            override fun newArray(size: Int): Array<BrushSettings?> {
                return arrayOfNulls(size)
            }
        }

        private fun brushSizeValue() = ImglySettings.DefaultSettingProperty(
            0.05f,
            Float::class.javaObjectType,
            RevertStrategy.NONE,
            false,
            arrayOf(
                "BrushSettings.SIZE"
            ),
            null, null, null, null, null
        )

        private fun brushHardnessValue() = ImglySettings.DefaultSettingProperty(
            0.5f,
            Float::class.javaObjectType,
            RevertStrategy.NONE,
            false,
            arrayOf(
                "BrushSettings.HARDNESS"
            ),
            null, null, null, null, null
        )

        private fun brushColor() = ImglySettings.DefaultSettingProperty<Int?>(
            null,
            Int::class.javaObjectType,
            RevertStrategy.NONE,
            false,
            arrayOf(
                "BrushSettings.COLOR"
            ),
            null, null, null, null, null
        )

        // The default Painting is created when the property is built, and the no-argument
        // constructor then replaces it with another new one.
        private fun painting() = ImglySettings.DefaultSettingProperty(
            Painting(),
            Painting::class.java,
            RevertStrategy.REVERTIBLE_INTERFACE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
        )
    }
}
