package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.smart.WeatherProvider
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.ThreadUtils

open class SmartStickerConfig : ImglySettings {

  @JvmOverloads
  constructor(parcel: Parcel? = null) : super(parcel)

  /**
   * Stored as a Class so the provider choice can be kept as a setting. The instance is created
   * lazily from it. No provider is set by default, because [WeatherProvider] itself is abstract.
   */
  private val weatherProviderClassValue: Class<*>? by DefaultSettingProperty(
    default = null,
    cls = Class::class.java, revertStrategy = RevertStrategy.PRIMITIVE, keyNames = emptyArray()
  )

  /**
   * The [WeatherProvider] to fetch weather data.
   */
  val weatherProvider: WeatherProvider? by LazyValue {
    (weatherProviderClassValue as Class<WeatherProvider>?)?.newInstance()?.apply {
      // The class must have a no-argument constructor for newInstance to succeed. A null class
      // gives a null provider.
      setTemperatureUnit(this@SmartStickerConfig.stateHandler)
    }
  }

  /**
   * Notifies all image stickers that use the weather provider that their config was updated.
   */
  protected fun updateWeatherStickers() {
    val layerList: LayerListSettings = getSettings(LayerListSettings::class.java)
    // Updates are bracketed by beginUpdate and endUpdate; the finally block ensures endUpdate runs
    // even if the loop throws.
    layerList.beginUpdate()

    try {
      for (layerSettings in layerList.layerSettingsList) {
        if (layerSettings is ImageStickerLayerSettings) {
          if (layerSettings.getCurrentConfig().imageSource.hasProvider("WeatherProvider"))
            // The notifications go to the main thread. When this runs on another thread, they may
            // happen after endUpdate has returned.
            ThreadUtils.runOnMainThread { layerSettings.notifyConfigUpdated() }
        }
      }
    } finally {
      layerList.endUpdate()
    }
  }

  fun loadWeather() {
    // Does nothing when no provider is configured.
    weatherProvider?.load()
  }

  fun refreshWeather() {
    weatherProvider?.refresh()
  }

  public override fun clone(): Any {
    return super.clone()
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SmartStickerConfig> = object : Parcelable.Creator<SmartStickerConfig> {
      override fun createFromParcel(source: Parcel): SmartStickerConfig? {
        return SmartStickerConfig(source)
      }

      override fun newArray(size: Int): Array<SmartStickerConfig?> {
        return arrayOfNulls(size)
      }
    }
  }
}
