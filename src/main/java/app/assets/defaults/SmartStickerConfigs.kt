package app.assets.defaults

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.StickerAssetList
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import stickers.SmartDateSticker0
import stickers.SmartDateSticker1
import stickers.SmartDateSticker2
import stickers.SmartDateSticker3
import stickers.SmartDateSticker4
import stickers.SmartDateSticker5
import stickers.SmartDateSticker6
import stickers.SmartTimeClockSticker0
import stickers.SmartTimeClockSticker1
import stickers.SmartTimeClockSticker2
import stickers.SmartTimeClockSticker3
import stickers.SmartTimeSticker0
import stickers.SmartTimeSticker1
import stickers.SmartTimeSticker2
import stickers.SmartTimeSticker3
import stickers.SmartTimeSticker4
import stickers.SmartTimeSticker5
import stickers.SmartTimeSticker6
import stickers.SmartTimeSticker7
import stickers.SmartWeatherCloudSticker0
import stickers.SmartWeatherCloudSticker1
import stickers.SmartWeatherCloudSticker2
import stickers.SmartWeatherThermostatSticker0
import stickers.SmartWeatherThermostatSticker1
import stickers.SmartWeatherThermostatSticker2
import stickers.SmartWeekdaySticker0
import stickers.SmartWeekdaySticker1
import stickers.SmartWeekdaySticker2
import stickers.SmartWeekdaySticker3
import stickers.SmartWeekdaySticker4
import stickers.SmartWeekdaySticker5
import stickers.SmartWeekdaySticker6

/**
 * SmartStickerConfigs Class<br></br>
 * This class adds all smart sticker assets to the AssetConfig<br></br>
 */
object SmartStickerConfigs {

    /**
     * Register all smart sticker assets<br></br>
     * Every asset is added in its own asset list to the given asset config
     *
     * @param stateHandler StateHandler of the current session
     */
    @JvmStatic
    fun registerSmartStickers(stateHandler: StateHandler) {
        // Everything inside apply is called on the AssetConfig of this state handler. Unlike
        // UiConfigSetup, nothing here catches NoClassDefFoundError, so every sticker class named
        // below must be present at runtime or the whole registration fails.
        stateHandler.getStateModel(AssetConfig::class.java).apply {
            // All six groups are passed in a single U call, in this order: weekday, date, time,
            // time_clock, weather_cloud, weather_thermostat. Each StickerAssetList takes a group id and a list
            // of ImageStickerAsset entries. Each entry id is its group id plus an underscore and a zero-based
            // index. That index matches the number in the sticker class name, for example
            // imgly_smart_sticker_time_7 with SmartTimeSticker7. The groups hold 7, 7, 8, 4, 3 and
            // 3 entries, 32 in total. To add a sticker, import its class and append an entry with
            // the next free index, so imgly_smart_sticker_time_clock_4 would follow
            // imgly_smart_sticker_time_clock_3.
            updateAssets(true,
                    StickerAssetList(
                            "imgly_smart_sticker_weekday",
                            arrayListOf(
                                    ImageStickerAsset("imgly_smart_sticker_weekday_0", ImageSource.create(SmartWeekdaySticker0::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weekday_1", ImageSource.create(SmartWeekdaySticker1::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weekday_2", ImageSource.create(SmartWeekdaySticker2::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weekday_3", ImageSource.create(SmartWeekdaySticker3::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weekday_4", ImageSource.create(SmartWeekdaySticker4::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weekday_5", ImageSource.create(SmartWeekdaySticker5::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weekday_6", ImageSource.create(SmartWeekdaySticker6::class.java))
                            )
                    ),
                    StickerAssetList(
                            "imgly_smart_sticker_date",
                            arrayListOf(
                                    ImageStickerAsset("imgly_smart_sticker_date_0", ImageSource.create(SmartDateSticker0::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_date_1", ImageSource.create(SmartDateSticker1::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_date_2", ImageSource.create(SmartDateSticker2::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_date_3", ImageSource.create(SmartDateSticker3::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_date_4", ImageSource.create(SmartDateSticker4::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_date_5", ImageSource.create(SmartDateSticker5::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_date_6", ImageSource.create(SmartDateSticker6::class.java))
                            )
                    ),
                    StickerAssetList(
                            "imgly_smart_sticker_time",
                            arrayListOf(
                                    ImageStickerAsset("imgly_smart_sticker_time_0", ImageSource.create(SmartTimeSticker0::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_1", ImageSource.create(SmartTimeSticker1::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_2", ImageSource.create(SmartTimeSticker2::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_3", ImageSource.create(SmartTimeSticker3::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_4", ImageSource.create(SmartTimeSticker4::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_5", ImageSource.create(SmartTimeSticker5::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_6", ImageSource.create(SmartTimeSticker6::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_7", ImageSource.create(SmartTimeSticker7::class.java))
                            )
                    ),
                    StickerAssetList(
                            "imgly_smart_sticker_time_clock",
                            arrayListOf(
                                    ImageStickerAsset("imgly_smart_sticker_time_clock_0", ImageSource.create(SmartTimeClockSticker0::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_clock_1", ImageSource.create(SmartTimeClockSticker1::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_clock_2", ImageSource.create(SmartTimeClockSticker2::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_clock_3", ImageSource.create(SmartTimeClockSticker3::class.java))
                            )
                    ),
                    StickerAssetList(
                            "imgly_smart_sticker_weather_cloud",
                            arrayListOf(
                                    ImageStickerAsset("imgly_smart_sticker_weather_cloud_0", ImageSource.create(SmartWeatherCloudSticker0::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weather_cloud_1", ImageSource.create(SmartWeatherCloudSticker1::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weather_cloud_2", ImageSource.create(SmartWeatherCloudSticker2::class.java))
                            )
                    ),
                    StickerAssetList(
                            "imgly_smart_sticker_weather_thermostat",
                            arrayListOf(
                                    ImageStickerAsset("imgly_smart_sticker_weather_thermostat_0", ImageSource.create(SmartWeatherThermostatSticker0::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weather_thermostat_1", ImageSource.create(SmartWeatherThermostatSticker1::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weather_thermostat_2", ImageSource.create(SmartWeatherThermostatSticker2::class.java))
                            )
                    )
            )
        }
    }
}
