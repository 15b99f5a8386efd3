/*
 * Holds the focus tool's parameters (center, angle, inner and outer radius, intensity and mode) as
 * settings-backed properties and creates a FocusLayer to draw them. Center, angle and radii can't
 * be set one by one from outside; callers pass all five to applyFocusParameters, which then sends
 * POSITION and GRADIENT_RADIUS. Intensity and mode send their own keys through the notify argument
 * of their declarations. Readers get the radii through ScaledInnerRadius and ScaledOuterRadius,
 * which clamp the stored values so the outer edge stays beyond the inner one.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.layer.FocusLayer
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

import configuration.ToolType

open class FocusSettings : AbsLayerSettings {

    enum class MODE {
        NO_FOCUS,
        RADIAL,
        MIRRORED,
        LINEAR,
        GAUSSIAN
    }

    // region Properties
    var focusAngle: Float by settingsProperty(
      defaultValue = 0f, revertStrategy = RevertStrategy.PRIMITIVE
    )
      private set
    var focusX: Double by settingsProperty(
      defaultValue = 0.5, revertStrategy = RevertStrategy.PRIMITIVE
    )
      private set
    var focusY: Double by settingsProperty(
      defaultValue = 0.5, revertStrategy = RevertStrategy.PRIMITIVE
    )
      private set
    private var focusInnerRadiusValue: Double by settingsProperty(
      defaultValue = 0.25, revertStrategy = RevertStrategy.PRIMITIVE
    )
    private var focusOuterRadiusValue: Double by settingsProperty(
      defaultValue = 0.5, revertStrategy = RevertStrategy.PRIMITIVE
    )
    var intensity: Float by settingsProperty(
      defaultValue = 0.5f,
      revertStrategy = RevertStrategy.PRIMITIVE,
      notify = INTENSITY
    )
    var focusMode: MODE by settingsProperty(
      MODE.NO_FOCUS, revertStrategy = RevertStrategy.PRIMITIVE, notify = FOCUS_MODE
    )

    // Inner radius clamped to [RADIUS_OFFSET, 1.5]
    val ScaledInnerRadius: Double
      get() = focusInnerRadiusValue.coerceIn(RADIUS_OFFSET, 1.5)

    // Outer radius clamped between the inner radius (widened by the intensity) and 2.5
    val ScaledOuterRadius: Double
      get() = focusOuterRadiusValue.coerceIn(
        ScaledInnerRadius + (intensity / 20f),
        2.5
      )
    // endregion

    override fun getDefaultOrder(): Int = 0
    final override fun isToolEnabled() = isFlagSet(ToolType.FOCUS)
    override val toolId: String? get() = null
    override fun isPersistent() = true

    /**
     * The state handler must be attached before this is called, or the !! throws.
     */
    override fun createLayer(): LayerCallbacks = FocusLayer(stateHandler!!)

    override fun resetToDefaults() {
        super.resetToDefaults()

        // With the focus tool flag unset, the base reset runs but these fields keep their current
        // values.
        if (!isToolEnabled()) return
        focusX = 0.5
        focusY = 0.5
        focusMode = MODE.NO_FOCUS
        intensity = 0.5f
        focusAngle = 0f
        focusInnerRadiusValue = 0.25
        focusOuterRadiusValue = 0.5
    }

    fun applyFocusParameters(
      xPos: Double,
      yPos: Double,
      angle: Float,
      innerRadius: Double,
      outerRadius: Double
    ): FocusSettings {
        focusX = xPos
        focusY = yPos
        focusAngle = angle
        focusInnerRadiusValue = innerRadius
        focusOuterRadiusValue = outerRadius
        // Both keys are sent only after all five fields are written, so listeners read a
        // consistent set; returning this allows chained calls.
        notifyChange(POSITION)
        notifyChange(GRADIENT_RADIUS)
        return this
    }

    companion object {
        /**
         * Lower bound for ScaledInnerRadius, so a stored inner radius of 0.001 reads as 0.01.
         */
        private const val RADIUS_OFFSET: Double = 0.01

        @JvmField
        val CREATOR: Parcelable.Creator<FocusSettings> = object : Parcelable.Creator<FocusSettings> {
            override fun createFromParcel(source: Parcel): FocusSettings = FocusSettings(source)

            override fun newArray(size: Int): Array<FocusSettings?> = arrayOfNulls(size)
        }

        /**
         * Keys passed to notifyChange for listeners of this settings object.
         */
        const val POSITION = "FocusSettings.POSITION"
        const val GRADIENT_RADIUS = "FocusSettings.GRADIENT_RADIUS"
        const val INTENSITY = "FocusSettings.INTENSITY"
        const val FOCUS_MODE = "FocusSettings.MODE"
    }

    constructor() : super()
    @Suppress("LeakingThis")
    protected constructor(parcel: Parcel) : super(parcel)
}
