package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.ColorMatrix
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.layer.TextLayerRenderer
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * A text on the image: the text with its font, colours and alignment ([textConfig]) and its
 * placement. The position and the rotation are the ones of [SpriteLayerSettings]; [width] is the
 * width of the text box and [height] the height of one text line, both as fractions of the shorter
 * image side. A negative width means the box is still to be measured from the text.
 *
 * Its events are "TextLayerSettings.CONFIG" (text, font, colours or alignment changed),
 * "TextLayerSettings.BOUNDING_BOX" (width changed) and the sprite events of [SpriteLayerSettings].
 */
open class TextLayerSettings(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

    private var textConfigValue: TextStickerConfig by ImglySettings.DefaultSettingProperty(TextStickerConfig.EMPTY,
        TextStickerConfig::class.java, RevertStrategy.CLONE_REVERT, true, emptyArray<String>(), null, null, null, null, null)
    private var widthValue: Double by ImglySettings.DefaultSettingProperty(-1.0, Double::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    private var heightValue: Double by ImglySettings.DefaultSettingProperty(0.05, Double::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

    constructor(textConfig: TextStickerConfig) : this() {
        textConfigValue = textConfig
    }

    /** The text and how it is drawn. Changes made to it are announced with [notifyConfigChanged]. */
    var textConfig: TextStickerConfig
        get() = textConfigValue
        set(value) {
            textConfigValue = value
            notifyConfigChanged()
        }

    /** True while the text can be moved and its handles are shown: while its options are open. */
    var isInteractive: Boolean = false

    /** True once the text has a width of its own: the text size then follows the box. */
    val isAutoScale: Boolean
        get() = widthValue >= 0.0

    val x: Double
        get() = getPositionX()

    val y: Double
        get() = getPositionY()

    val width: Double
        get() = widthValue

    val height: Double
        get() = heightValue

    /** The colour filter of the sprite, built from brightness, contrast, saturation and opacity. */
    val colorMatrix: ColorMatrix
        get() = ColorMatrix().also { matrix ->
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

    /**
     * Tells the renderer that the text config changed, so the text is drawn again.
     */
    fun notifyConfigChanged() {
        notifyChange(CONFIG)
    }

    /**
     * Sets the width of the text box.
     */
    fun updateWidth(width: Double) {
        widthValue = width
        notifyChange(BOUNDING_BOX)
    }

    /**
     * Places the text: position, rotation and line height.
     */
    fun setSpriteTransform(x: Double, y: Double, rotation: Float, height: Double) {
        setPositionX(x)
        setPositionY(y)
        setRotation(rotation)
        heightValue = height
    }

    override fun createLayer(): LayerCallbacks = TextLayerRenderer(stateHandler!!, this)

    override val toolId: String?
        get() = "imgly_tool_text_options"

    override fun isSelectable(): Boolean = true

    override fun getDefaultOrder(): Int = 2

    override fun describeContents(): Int = 0

    companion object {
        const val CONFIG = "TextLayerSettings.CONFIG"
        const val BOUNDING_BOX = "TextLayerSettings.BOUNDING_BOX"

        @JvmField
        val CREATOR: Parcelable.Creator<TextLayerSettings> = object : Parcelable.Creator<TextLayerSettings> {
            override fun createFromParcel(source: Parcel): TextLayerSettings = TextLayerSettings(source)

            override fun newArray(size: Int): Array<TextLayerSettings?> = arrayOfNulls(size)
        }
    }
}
