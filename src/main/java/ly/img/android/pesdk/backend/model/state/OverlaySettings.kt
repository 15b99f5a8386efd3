/*
 * Holds the overlay layer's state: the asset, the blend mode and the intensity, each kept through
 * DefaultSettingProperty under its own key with primitive revert. Intensity can be read through
 * the intensity getter but written only through setIntensity, which clamps it. The settings report
 * the overlay layer type, are persistent, and create an OverlayGlLayer bound to the state handler
 * and to this object.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import configuration.ToolType
import ly.img.android.pesdk.backend.layer.OverlayGlLayer
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import blending.BlendMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.utils.NumberUtils

open class OverlaySettings : AbsLayerSettings {
  var overlayAsset: OverlayAsset by DefaultSettingProperty(
    default = OverlayAsset.noOverlay,
    cls = OverlayAsset::class.java, revertStrategy = RevertStrategy.PRIMITIVE, keyNames = arrayOf("OverlaySettings.BACKDROP")
  )

  var blendMode: BlendMode by DefaultSettingProperty(
    default = BlendMode.NORMAL,
    cls = BlendMode::class.java, revertStrategy = RevertStrategy.PRIMITIVE, keyNames = arrayOf("OverlaySettings.BLEND_MODE")
  )

  /**
   * Private so that every write goes through setIntensity's clamp, while the public intensity
   * getter only reads it.
   */
  private var overlayIntensity: Float by DefaultSettingProperty(
    default = 0.5f,
    cls = Float::class.javaObjectType, revertStrategy = RevertStrategy.PRIMITIVE, keyNames = arrayOf("OverlaySettings.INTENSITY")
  )

  val intensity: Float
    get() = overlayIntensity

  override fun getLayerType(): Int? {
    return EditorShowState.LAYER_OVERLAY
  }

  override fun isPersistent(): Boolean {
    return true
  }

  override fun createLayer(): OverlayGlLayer {
    // Needs an attached state handler, because the !! throws if it is null.
    return OverlayGlLayer(stateHandler!!, this)
  }

  override val toolId: String?
    get() = null

  override fun getDefaultScale(): Float {
    return 1f
  }

  /**
   * Sets the overlay intensity, clamped to the range 0..1.
   */
  fun setIntensity(intensity: Float) {
    // For example, 1.4 is stored as 1 and -0.2 as 0.
    this.overlayIntensity = NumberUtils.clamp(intensity, 0f, 1f)
  }

  override fun resetToDefaults() {
    super.resetToDefaults()
    // This runs only when the overlay tool flag is set, and it sets intensity to 0 rather than to
    // the 0.5 property default.
    if (isToolEnabled()) {
      setIntensity(0f)
      blendMode = BlendMode.NORMAL
      overlayAsset = OverlayAsset.noOverlay
    }
  }

  final override fun isToolEnabled(): Boolean {
    return isFlagSet(ToolType.OVERLAY)
  }

  override fun clone(): Any {
    return super.clone()
  }

  @JvmOverloads
  constructor(parcel: Parcel? = null) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<OverlaySettings> = object : Parcelable.Creator<OverlaySettings> {
      override fun createFromParcel(source: Parcel): OverlaySettings? {
        return OverlaySettings(source)
      }

      override fun newArray(size: Int): Array<OverlaySettings?> {
        return arrayOfNulls(size)
      }
    }
  }
}
