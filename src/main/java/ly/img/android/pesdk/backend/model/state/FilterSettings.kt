/*
 * Keeps the selected filter asset and its intensity as settings properties, both reverted as
 * primitives and marked transient. They are exposed through filter and intensity, and intensity is
 * clamped to the range 0 to 1. resetToDefaults restores no filter at full intensity only when the
 * filter tool flag is set. The Parcelable CREATOR rebuilds instances from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import configuration.ToolType
import filter.FilterAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.NumberUtils

open class FilterSettings : ImglySettings {

  private val filterSetting =
    DefaultSettingProperty(
      default = FilterAsset.NONE,
      cls = FilterAsset::class.java,
      revertStrategy = RevertStrategy.PRIMITIVE,
      transientState = true,
      keyNames = arrayOf("FilterSettings.FILTER")
    )
  private var filterValue: FilterAsset by filterSetting

  private val intensitySetting =
    DefaultSettingProperty(
      default = 1f,
      cls = Float::class.javaObjectType,
      revertStrategy = RevertStrategy.PRIMITIVE,
      transientState = true,
      keyNames = arrayOf("FilterSettings.INTENSITY")
    )
  private var filterIntensityValue: Float by intensitySetting

  @Suppress("UNUSED")
  constructor() : super()

  @Suppress("UNUSED")
  protected constructor(parcel: Parcel) : super(parcel)

  /**
   * The base reset runs first; the filter fields are reset only when the FILTER tool is enabled
   * and otherwise keep their values.
   */
  public override fun resetToDefaults() {
    super.resetToDefaults()
    if (isToolEnabled()) {
      filterValue = FilterAsset.NONE
      filterIntensityValue = 1f
    }
  }

  final override fun isToolEnabled(): Boolean = isFlagSet(ToolType.FILTER)

  var filter: FilterAsset
    get() = filterValue
    set(value) {
      filterValue = value
    }

  var intensity: Float
    get() = filterIntensityValue
    set(value) {
      // For example, 1.4 is stored as 1 and -0.2 as 0.
      filterIntensityValue = NumberUtils.clamp(value, 0f, 1f)
    }

  override fun attachTo(stateHandler: StateHandler) {
    // The base attach must finish before onStateReady runs.
    super.attachTo(stateHandler)
    onStateReady()
  }

  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any {
    return super.clone()
  }

  companion object {
    @JvmField
    @Suppress("UNUSED")
    val CREATOR: Parcelable.Creator<FilterSettings?> =
      object : Parcelable.Creator<FilterSettings?> {
        override fun createFromParcel(source: Parcel): FilterSettings? {
          // Reads back through the protected Parcel constructor.
          return FilterSettings(source)
        }

        override fun newArray(size: Int): Array<FilterSettings?> {
          return arrayOfNulls(size)
        }
      }
  }
}
