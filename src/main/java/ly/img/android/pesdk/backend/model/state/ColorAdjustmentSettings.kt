/*
 * Holds twelve float color adjustment values. Each is declared through
 * ImglySettings.DefaultSettingProperty with a default (1 for gamma, 0 for the rest),
 * RevertStrategy.PRIMITIVE and two string keys: one named for the field and a PREVIEW_DIRTY key
 * shared by all twelve. resetToDefaults runs the base reset and then writes every value back
 * through resetAdjustments, but only when the ToolType.ADJUSTMENTS flag is set. Instances are
 * rebuilt from a Parcel by CREATOR, which calls the protected constructor that passes the parcel
 * to ImglySettings. Cloning is left to the base class.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

import configuration.ToolType

/**
 * Maintains the status in reference to the color adjustments.
 */
open class ColorAdjustmentSettings : ImglySettings {

    //region IMGLY-FIELDS
    /**
     * Contains the gamma value.
     */
    var gamma: Float by ImglySettings.DefaultSettingProperty(
        1F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.GAMMA", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )

    /**
     * Contains the Blacks value.
     */
    var blacks: Float by ImglySettings.DefaultSettingProperty(
        0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.BLACKS", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )

    /**
     * Contains the Whites value.
     */
    var whites: Float by ImglySettings.DefaultSettingProperty(
        0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.WHITES", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )

    /**
     * Contains the Shadow value.
     */
    var shadow: Float by ImglySettings.DefaultSettingProperty(
        0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.SHADOW", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )

    /**
     * Contains the Clarity value.
     */
    var clarity: Float by ImglySettings.DefaultSettingProperty(
        0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.CLARITY", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )

    /**
     * Contains the Exposure value.
     */
    var exposure: Float by ImglySettings.DefaultSettingProperty(
        0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.EXPOSURE", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )

    /**
     * Contains the Contrast value.
     */
    var contrast: Float by ImglySettings.DefaultSettingProperty(
        0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.CONTRAST", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )

    /**
     * Contains the Highlight value.
     */
    var highlight: Float by ImglySettings.DefaultSettingProperty(
        0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.HIGHLIGHT", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )

    /**
     * Contains the Sharpness value.
     */
    var sharpness: Float by ImglySettings.DefaultSettingProperty(
        0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.SHARPNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )

    /**
     * Contains the Saturation value.
     */
    var saturation: Float by ImglySettings.DefaultSettingProperty(
        0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.SATURATION", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )

    /**
     * Contains the Brightness value.
     */
    var brightness: Float by ImglySettings.DefaultSettingProperty(
        0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.BRIGHTNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )

    /**
     * Contains the Temperature value.
     */
    var temperature: Float by ImglySettings.DefaultSettingProperty(
        0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.TEMPERATURE", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )

    //endregion

    //region RESET OBJECT
    /**
     * {@inheritDoc}
     */
    public override fun resetToDefaults() {
        // The base reset always runs first, so anything ImglySettings resets is handled before the
        // adjustment values are touched.
        super.resetToDefaults()
        // When the adjustments flag is not set, the twelve values are left as the base reset
        // leaves them and are not written here.
        if (isToolEnabled()) {
            // Each of the twelve assignments inside goes through its property delegate, the same
            // path an ordinary setter call takes.
            resetAdjustments()
        }
    }
    //endregion

    // region Constructor

    constructor()
    // endregion

    /**
     * Checks whether the adjustments tool flag is set.
     */
    final override fun isToolEnabled(): Boolean {
        // Being final, subclasses cannot change which flag enables the tool, so the condition in
        // resetToDefaults stays tied to ToolType.ADJUSTMENTS.
        return isFlagSet(ToolType.ADJUSTMENTS)
    }

    /**
     * Reset all adjustments back to their default value.
     */
    fun resetAdjustments() {
        // These literals must match the defaults in the property declarations above (gamma 1, all
        // others 0). If one place changes without the other, a reset instance and a freshly built
        // one will hold different values. Gamma's neutral value is 1 rather than 0, so it cannot
        // share the zero used by the other eleven fields.
        gamma = 1f
        blacks = 0f
        whites = 0f
        shadow = 0f
        clarity = 0f
        exposure = 0f
        contrast = 0f
        highlight = 0f
        sharpness = 0f
        saturation = 0f
        brightness = 0f
        temperature = 0f
    }

    // region Cloning API
    /**
     * {@inheritDoc}
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // No copying is done in this class; the returned object is exactly what the base clone
        // produces.
        return super.clone()
    }
    // endregion

    // region Parcelable
    /**
     * {@inheritDoc}
     */
    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * CREATOR is the static hook the Android Parcelable mechanism uses to rebuild instances.
     * createFromParcel goes through the protected Parcel constructor, and newArray returns an
     * array of the requested size filled with nulls.
     */
    companion object {
        // @JvmField exposes CREATOR as a plain static field on the class, which is where the
        // Parcelable mechanism looks for it.
        @JvmField
        val CREATOR: Parcelable.Creator<ColorAdjustmentSettings> =
            object : Parcelable.Creator<ColorAdjustmentSettings> {
                /**
                 * {@inheritDoc}
                 */
                override fun createFromParcel(source: Parcel): ColorAdjustmentSettings =
                    ColorAdjustmentSettings(source)

                /**
                 * {@inheritDoc}
                 */
                override fun newArray(size: Int): Array<ColorAdjustmentSettings?> =
                    arrayOfNulls(size)
            }
    }
    // endregion
}
