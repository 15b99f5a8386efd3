/*
 * Holds the watermark's state: an optional image source, a relative size, an inset and an
 * alignment, each stored through an ImglySettings.DefaultSettingProperty delegate with a default
 * and a companion key. Size and inset live in private backing properties behind public properties
 * whose setters clamp before storing, so out-of-range input is saved at the nearest bound.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.NumberUtils

open class WatermarkSettings(parcel: Parcel? = null) : ImglySettings(parcel) {
  enum class Alignment {
    CENTER,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
  }

  var image: ImageSource? by ImglySettings.DefaultSettingProperty<ImageSource?>(null,
      ImageSource::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(IMAGE),
      null, null, null, null, null)
  /**
   * Defaults to 0.20 and is written only through the size setter, which clamps it.
   */
  private var sizeValue: Float by ImglySettings.DefaultSettingProperty(0.20f, Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE, true, arrayOf(SIZE), null, null, null, null, null)
  /**
   * Defaults to 0.05 and is written only through the inset setter.
   */
  private var insetValue: Float by ImglySettings.DefaultSettingProperty(0.05f, Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE, true, arrayOf(INSET), null, null, null, null, null)

  /**
   * Placement starts at TOP_RIGHT.
   */
  var alignment: Alignment by ImglySettings.DefaultSettingProperty(Alignment.TOP_RIGHT, Alignment::class.java,
      RevertStrategy.PRIMITIVE, true, arrayOf(ALIGNMENT), null, null, null, null, null)

  override fun clone(): Any = super.clone()

  companion object {
    // Rebuilds settings from a parcel through the Parcel constructor, which passes the parcel on
    // to ImglySettings.
    @JvmField
    val CREATOR: Parcelable.Creator<WatermarkSettings> = object : Parcelable.Creator<WatermarkSettings> {
      override fun createFromParcel(source: Parcel): WatermarkSettings {
        return WatermarkSettings(source)
      }

      override fun newArray(size: Int): Array<WatermarkSettings?> {
        return arrayOfNulls(size)
      }
    }

    const val IMAGE = "WatermarkSettings.IMAGE"
    const val SIZE = "WatermarkSettings.SIZE"
    const val INSET = "WatermarkSettings.INSET"
    const val ALIGNMENT = "WatermarkSettings.ALIGNMENT"
  }

  var size: Float
    get() = sizeValue
    set(value) {
      // Clamped to 0..1, so 1.4 is stored as 1.0 and -0.2 as 0.0.
      sizeValue = NumberUtils.clamp(value, 0F, 1F)
    }

  var inset: Float
    get() = insetValue
    set(value) {
      // Clamped to 0..0.5, so 0.7 is stored as 0.5.
      insetValue = NumberUtils.clamp(value, 0F, .5F)
    }

}
