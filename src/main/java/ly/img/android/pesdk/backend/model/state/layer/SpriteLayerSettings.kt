package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.CanvasSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * A layer that the user places on the image: a sticker or a text. It has a position relative to the
 * image (x and y as fractions of its width and height), a rotation in degrees, a mirror flag, a
 * colour filter and, in a video, the time span in which it is shown.
 *
 * Its events are named through [formatEvent], for example "ImageStickerLayerSettings.SpriteLayer.POSITION";
 * the time events "SpriteLayer.START_TIME" and "SpriteLayer.END_TIME" are the same for every sprite.
 */
abstract class SpriteLayerSettings(parcel: Parcel?) : AbsLayerSettings(parcel) {

    private var positionXValue: Double by ImglySettings.DefaultSettingProperty(.5, Double::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    private var positionYValue: Double by ImglySettings.DefaultSettingProperty(.5, Double::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    private var rotationValue: Float by ImglySettings.DefaultSettingProperty(0f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    private var flippedValue: Boolean by ImglySettings.DefaultSettingProperty(false, Boolean::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    private var visibleValue: Boolean by ImglySettings.DefaultSettingProperty(true, Boolean::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

    /** A solid colour that fills the sprite's shape; 0 for none. */
    private var tintColorValue: Int by ImglySettings.DefaultSettingProperty(0, Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    /** A colour that colorizes the sprite, keeping its shading; 0 for none. */
    private var inkColorValue: Int by ImglySettings.DefaultSettingProperty(0, Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    private var brightnessValue: Float by ImglySettings.DefaultSettingProperty(0f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    private var contrastValue: Float by ImglySettings.DefaultSettingProperty(0f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    private var saturationValue: Float by ImglySettings.DefaultSettingProperty(0f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    private var opacityValue: Float by ImglySettings.DefaultSettingProperty(1f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

    private var startTimeValue: Long by ImglySettings.DefaultSettingProperty(0L, Long::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    /** Without an end of its own, the sprite is shown to the end of the video. */
    private var endTimeValue: Long by ImglySettings.DefaultSettingProperty(Long.MAX_VALUE, Long::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

    /**
     * Held while the source of the sprite is replaced, so that nobody reads it half done.
     */
    var loadLock: Lock = ReentrantLock()
        private set

    /**
     * True from [startLoading] until [finishLoading] or [stopLoading].
     */
    @Volatile
    var isLoading = false
        private set

    /** Set when the placement changed and the sprite has to be drawn again. */
    @Volatile
    var needsUpdate = false

    fun getPositionX(): Double = positionXValue

    fun setPositionX(x: Double) {
        positionXValue = x
        notifyChange(formatEvent("SpriteLayer.POSITION"))
    }

    fun getPositionY(): Double = positionYValue

    fun setPositionY(y: Double) {
        positionYValue = y
        notifyChange(formatEvent("SpriteLayer.POSITION"))
    }

    /** The rotation on the image, in degrees. */
    fun getRotation(): Float = rotationValue

    fun setRotation(rotation: Float) {
        rotationValue = rotation
        notifyChange(formatEvent("SpriteLayer.POSITION"))
    }

    /** True when the sprite is mirrored about its vertical axis. */
    val isFlipped: Boolean
        get() = flippedValue

    fun flipHorizontal() {
        flippedValue = !flippedValue
        notifyChange(formatEvent("SpriteLayer.POSITION"))
    }

    /**
     * Mirrors the sprite about its horizontal axis: a horizontal mirror turned by 180 degrees.
     */
    fun flipVertical() {
        flippedValue = !flippedValue
        rotationValue = (rotationValue + 180f) % 360f
        notifyChange(formatEvent("SpriteLayer.POSITION"))
    }

    val isVisible: Boolean
        get() = visibleValue

    fun show() {
        setVisible(true)
    }

    fun hide() {
        setVisible(false)
    }

    private fun setVisible(visible: Boolean) {
        if (visibleValue != visible) {
            visibleValue = visible
            notifyChange(formatEvent("SpriteLayer.VISIBILITY"))
        }
    }

    /** The layer list of the session; null while the sprite is not attached to a StateHandler. */
    private val layerList: LayerListSettings?
        get() = stateHandler?.getStateModel(LayerListSettings::class.java)

    /** True while the sprite is the selected layer. */
    val hasFocus: Boolean
        get() = layerList?.getSelected() === this

    /** A selected sprite can be moved. */
    val movable: Boolean
        get() = hasFocus

    /** True when sprites can be moved without being selected first ([CanvasSettings]). */
    val isDragEnabled: Boolean
        get() = stateHandler?.getStateModel(CanvasSettings::class.java)?.moveSpritesWithoutSelection ?: false

    /** The handles of a sprite are shown while it is selected and not hidden. */
    val isUiVisible: Boolean
        get() = hasFocus && isVisible

    /**
     * A tap on a selected sprite can switch its edit mode when the sprite can be selected and its
     * tool is enabled.
     */
    fun isEditModeAvailable(): Boolean = isSelectable() && isToolEnabled()

    /**
     * Switches the edit mode, keeping the selection.
     */
    fun toggleEditMode() {
        changeEditMode(!isInEditMode)
    }

    fun getTintColor(): Int = tintColorValue

    fun setTintColor(color: Int) {
        tintColorValue = color
        notifyColorFilter()
    }

    fun getInkColor(): Int = inkColorValue

    fun setInkColor(color: Int) {
        inkColorValue = color
        notifyColorFilter()
    }

    /** Number of solid colours (the tint) applied to the sprite. */
    val solidCount: Int
        get() = if (tintColorValue != 0) 1 else 0

    /** Number of colorizing colours (the ink) applied to the sprite. */
    val colorizedCount: Int
        get() = if (inkColorValue != 0) 1 else 0

    /** 0 leaves the brightness as it is. */
    fun getBrightness(): Float = brightnessValue

    fun setBrightness(brightness: Float) {
        brightnessValue = brightness
        notifyColorFilter()
    }

    /** 0 leaves the contrast as it is. */
    fun getContrast(): Float = contrastValue

    fun setContrast(contrast: Float) {
        contrastValue = contrast
        notifyColorFilter()
    }

    /** 0 leaves the saturation as it is. */
    fun getSaturation(): Float = saturationValue

    fun setSaturation(saturation: Float) {
        saturationValue = saturation
        notifyColorFilter()
    }

    /** 1 is opaque. */
    fun getOpacity(): Float = opacityValue

    fun setOpacity(opacity: Float) {
        opacityValue = opacity
        notifyColorFilter()
    }

    private fun notifyColorFilter() {
        notifyChange(formatEvent("SpriteLayer.COLOR_FILTER"))
    }

    /** The start of the time span in which the sprite is shown, in nanoseconds of the video. */
    fun getStartTimeInNano(): Long = startTimeValue

    fun setStartTimeInNano(time: Long) {
        startTimeValue = time
        notifyChange("SpriteLayer.START_TIME")
    }

    /** The end of the time span in which the sprite is shown, in nanoseconds of the video. */
    fun getEndTimeInNano(): Long = endTimeValue

    fun setEndTimeInNano(time: Long) {
        endTimeValue = time
        notifyChange("SpriteLayer.END_TIME")
    }

    /**
     * The source of the sprite is being loaded.
     */
    fun startLoading() {
        isLoading = true
        notifyChange(formatEvent("SpriteLayer.LOADING"))
    }

    /**
     * The load ends without a new source.
     */
    fun stopLoading() {
        isLoading = false
    }

    /**
     * The load ended with a new source, whose size may ask for another placement.
     */
    fun finishLoading() {
        isLoading = false
        notifyChange(formatEvent("SpriteLayer.PLACEMENT_INVALID"))
    }

    /**
     * A copy with its own lock, not loading.
     */
    override fun clone(): Any {
        val copy = super.clone() as SpriteLayerSettings
        copy.loadLock = ReentrantLock()
        copy.isLoading = false
        return copy
    }
}
