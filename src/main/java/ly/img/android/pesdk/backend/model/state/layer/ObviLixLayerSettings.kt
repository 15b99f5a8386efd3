package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.ColorMatrix
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.layer.ObviLixStickerRenderer
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import obvilix.ObviLix

/**
 * The settings of a text design layer: the text, the design ([ObviLix]) that lays it out, its
 * colour, whether it is drawn inverted (the colour fills the crop around the cut-out text) and its
 * placement on the image. The position is relative to the image (fractions of its width and
 * height), the width is relative to the shorter image side, the height follows from the aspect of
 * the laid-out text.
 */
open class ObviLixLayerSettings(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

    private var obviLixValue: ObviLix? by ImglySettings.DefaultSettingProperty<ObviLix?>(null, ObviLix::class.java,
        RevertStrategy.CLONE_REVERT, true, arrayOf(CONFIG), null, null, null, null, null)
    private var textValue: String by ImglySettings.DefaultSettingProperty("", String::class.java,
        RevertStrategy.PRIMITIVE, true, arrayOf(TEXT), null, null, null, null, null)
    private var colorValue: Int by ImglySettings.DefaultSettingProperty(0xFFFFFFFF.toInt(), Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, arrayOf(COLOR), null, null, null, null, null)
    private var invertedValue: Boolean by ImglySettings.DefaultSettingProperty(false, Boolean::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, arrayOf(INVERT), null, null, null, null, null)
    private var paddingValue: Double by ImglySettings.DefaultSettingProperty(DEFAULT_PADDING, Double::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, arrayOf(PADDING), null, null, null, null, null)
    private var widthValue: Double by ImglySettings.DefaultSettingProperty(.75, Double::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    private var aspectValue: Float by ImglySettings.DefaultSettingProperty(1f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    private var placementValid: Boolean by ImglySettings.DefaultSettingProperty(false, Boolean::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    private var widthFixed: Boolean by ImglySettings.DefaultSettingProperty(false, Boolean::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    /** The image flip the placement was made for. */
    private var flippedWithImage: Boolean by ImglySettings.DefaultSettingProperty(false, Boolean::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

    constructor(obviLix: ObviLix) : this() {
        obviLixValue = obviLix
    }

    /** The design that lays out the text. */
    fun getObviLix(): ObviLix = obviLixValue ?: ObviLix()

    fun setObviLix(obviLix: ObviLix) {
        obviLixValue = obviLix
    }

    fun getText(): String = textValue

    fun setText(text: String) {
        textValue = text
    }

    /** The colour of the text, or of the fill around it when [isOverlayEnabled]. */
    var overlayColor: Int
        get() = colorValue
        set(value) {
            colorValue = value
        }

    /** True when the text is cut out of a fill of [overlayColor] (inverted). */
    var isOverlayEnabled: Boolean
        get() = invertedValue
        set(value) {
            invertedValue = value
        }

    /**
     * The space around the text relative to the sprite size: the corner handle changes it, the
     * texture grows by it on each side.
     */
    val fontScale: Double
        get() = paddingValue

    fun setFontScale(padding: Double) {
        paddingValue = padding.coerceAtLeast(minScale)
    }

    /** The position of [fontScale] between its smallest value and the largest one (0 to 1). */
    val offsetProgress: Float
        get() = ((paddingValue - minScale) / (MAX_PADDING - minScale)).coerceIn(0.0, 1.0).toFloat()

    /** The smallest [fontScale]. */
    val minScale: Double
        get() = MIN_PADDING

    /** The text size used to lay out the design, relative to the texture width. */
    fun getFontSize(): Float = FONT_SIZE

    /** False until the renderer placed the sprite for the first time. */
    val isPlacementValid: Boolean
        get() = placementValid

    /** Sets the sprite width relative to the shorter image side. */
    fun setSpriteWidth(width: Double) {
        widthValue = width
        notifyChange(formatEvent("SpriteLayer.POSITION"))
    }

    /**
     * True for a width that was given for the laid-out text as it is, not for its longer side; the
     * width of such a tall layout is widened to keep the text size.
     */
    fun isWidthFixed(): Boolean = widthFixed

    override fun getAspectRatio(): Float = aspectValue

    fun setAspectRatio(aspect: Float) {
        aspectValue = aspect
    }

    fun getSpriteX(): Double = getPositionX()

    fun getSpriteY(): Double = getPositionY()

    /** The sprite width relative to the shorter image side. */
    fun getSpriteWidth(): Double = widthValue

    fun getSpriteHeight(): Double = widthValue / aspectValue

    /** The colour filter of the sprite, built from brightness, contrast, saturation and opacity. */
    fun getColorFilter(): ColorMatrix = ColorMatrix().also { matrix ->
        val contrast = getContrast() + 1f
        val brightness = getBrightness() * 255f
        val offset = (1f - contrast) * 127.5f + brightness
        matrix.setSaturation(getSaturation() + 1f)
        matrix.postConcat(ColorMatrix(floatArrayOf(
            contrast, 0f, 0f, 0f, offset,
            0f, contrast, 0f, 0f, offset,
            0f, 0f, contrast, 0f, offset,
            0f, 0f, 0f, getOpacity(), 0f)))
    }

    /** The horizontal flip of the image that the current placement belongs to. */
    val isHorizontalFlipped: Boolean
        get() = flippedWithImage

    /**
     * Places the sprite: centre, rotation in degrees and width.
     */
    fun setPosition(x: Double, y: Double, rotation: Float, width: Double) {
        setPositionX(x)
        setPositionY(y)
        setRotation(rotation)
        widthValue = width
        if (!placementValid) {
            flippedWithImage = getSettings(TransformSettings::class.java).isHorizontalFlipped
        }
        placementValid = true
        notifyChange(formatEvent("SpriteLayer.POSITION"))
    }

    /**
     * Mirrors the placement when the image flip changed since the sprite was placed.
     */
    fun refreshSettings() {
        val transformSettings = getSettings(TransformSettings::class.java)
        if (transformSettings.isHorizontalFlipped != flippedWithImage) {
            resetSpritePosition()
        }
    }

    /**
     * Mirrors the centre and the rotation about the vertical image axis and takes the image flip
     * as the new reference.
     */
    fun resetSpritePosition() {
        val transformSettings = getSettings(TransformSettings::class.java)
        flippedWithImage = transformSettings.isHorizontalFlipped
        setPositionX(1.0 - getPositionX())
        setRotation(-getRotation())
        notifyChange(formatEvent("SpriteLayer.PLACEMENT_INVALID"))
    }

    override val toolId: String?
        get() = "imgly_tool_text_design_options"

    override fun isSelectable(): Boolean = true

    override fun formatEvent(event: String): String = "ObviLixLayerSettings.$event"

    override fun createLayer(): LayerCallbacks = ObviLixStickerRenderer(stateHandler!!, this)

    override fun describeContents(): Int = 0

    companion object {
        const val CONFIG = "ObviLixLayerSettings.CONFIG"
        const val TEXT = "ObviLixLayerSettings.TEXT"
        const val COLOR = "ObviLixLayerSettings.COLOR"
        const val INVERT = "ObviLixLayerSettings.INVERT"
        const val PADDING = "ObviLixLayerSettings.PADDING"

        private const val DEFAULT_PADDING = 0.05
        private const val MIN_PADDING = 0.0
        private const val MAX_PADDING = 0.5
        private const val FONT_SIZE = 1f / 10f

        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixLayerSettings> =
            object : Parcelable.Creator<ObviLixLayerSettings> {
                override fun createFromParcel(source: Parcel): ObviLixLayerSettings = ObviLixLayerSettings(source)

                override fun newArray(size: Int): Array<ObviLixLayerSettings?> = arrayOfNulls(size)
            }
    }
}
