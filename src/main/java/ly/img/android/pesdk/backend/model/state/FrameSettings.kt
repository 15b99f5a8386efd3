/*
 * Keeps the frame tool's choice: the frame asset, the group it came from, its scale and its
 * opacity, all as settings-backed properties. applyFrameAsset records a picked asset together with
 * its default scale and group. Later, updateFrameForTransform reacts to a new crop aspect by
 * swapping in a frame from the same group that fits it. Both send FRAME_CONFIG. equals compares
 * only asset and group, and hashCode uses only the group.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.layer.FrameLayer
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

import configuration.ToolType

open class FrameSettings : AbsLayerSettings {

    private var frameConfigValue: FrameAsset by settingsProperty(
      defaultValue = FrameAsset.NONE,
      revertStrategy = RevertStrategy.PRIMITIVE
    )
    /**
     * Remembered from the last applied asset so that updateFrameForTransform can look for a
     * sibling frame.
     */
    private var groupId: Int by settingsProperty(
      defaultValue = -1, revertStrategy = RevertStrategy.PRIMITIVE
    )
    var frameScale: Float by settingsProperty(
      defaultValue = 0f, revertStrategy = RevertStrategy.PRIMITIVE, notify = FRAME_SCALE
    )
    var frameOpacity: Float by settingsProperty(
      defaultValue = 1f, revertStrategy = RevertStrategy.PRIMITIVE, notify = FRAME_OPACITY
    )

    fun getCurrentFrameConfig(): FrameAsset {
        return frameConfigValue
    }

    /**
     * Example: if the current frame neither scales with the transform nor lists the new aspect,
     * the first configured frame with the same groupId that lists the aspect is chosen, else the
     * first frame in the list. In that case the list must not be empty, because first() throws on
     * an empty list.
     */
    fun updateFrameForTransform(transformSettings: TransformSettings, config: AssetConfig) {
        val selectedAspect = transformSettings.aspectAsset
        when {
            frameConfigValue.isScaleWithTransform -> return
            frameConfigValue.containAspect(transformSettings.aspectAsset) -> return
            else -> {
                val assetList = config.getAssetList(FrameAsset::class.java)
                val newFrame = assetList
                  .firstOrNull { it.groupId == groupId && it.containAspect(selectedAspect) }
                  ?: assetList.first()
                this.frameConfigValue = newFrame
                notifyChange(FRAME_CONFIG)
            }
        }
    }

    fun applyFrameAsset(selected: FrameAsset) {
        this.frameConfigValue = selected
        frameScale = selected.defaultScale
        // Without this, a later aspect change could not find frames of the same group.
        groupId = selected.groupId
        notifyChange(FRAME_CONFIG)
    }

    override fun createLayer() = FrameLayer(stateHandler!!, this)

    override fun resetToDefaults() {
        super.resetToDefaults()
        // With the frame tool flag unset, the base reset runs but these fields keep their current
        // values.
        if (!isToolEnabled()) return
        this.frameOpacity = 1f
        this.frameScale = 0f
        this.frameConfigValue = FrameAsset.NONE
    }

    final override fun isToolEnabled() = isFlagSet(ToolType.FRAME)

    override fun isPersistent() = true

    /**
     * Reads the mutable static PREFERRED_SCALE at call time, so changing it affects every
     * instance.
     */
    override fun getDefaultScale() = PREFERRED_SCALE

    override fun attachTo(stateHandler: StateHandler) {
        super.attachTo(stateHandler)
        // Runs only after the base attach, so the state handler is already set.
        onStateReady()
    }
    override fun getDefaultOrder(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FrameSettings
        return frameConfigValue == other.frameConfigValue && groupId == other.groupId
    }

    override fun hashCode(): Int {
        // Consistent with equals, since equal objects share the same groupId.
        return groupId
    }

    companion object {
        @JvmField
        var PREFERRED_SCALE = 1.1f
        @JvmField
        val CREATOR: Parcelable.Creator<FrameSettings> = object : Parcelable.Creator<FrameSettings> {
            override fun createFromParcel(source: Parcel): FrameSettings = FrameSettings(source)

            override fun newArray(size: Int): Array<FrameSettings?> = arrayOfNulls(size)
        }

        const val FRAME_SCALE = "FrameSettings.FRAME_SCALE"
        const val FRAME_OPACITY = "FrameSettings.FRAME_OPACITY"
        const val FRAME_CONFIG = "FrameSettings.FRAME_CONFIG"
    }

    constructor() : super()
    @Suppress("LeakingThis")
    constructor(parcel: Parcel) : super(parcel)
    override val toolId: String? get() = "imgly_tool_frame"
}
