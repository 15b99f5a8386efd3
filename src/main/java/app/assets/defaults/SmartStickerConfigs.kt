/*
 * Registers the built-in smart sticker image assets with the asset configuration of one editor
 * session. The single method looks up the AssetConfig state model from the StateHandler it is
 * given and hands it six named sticker groups in one updateAssets call. Each asset's image source
 * is built from a sticker class, not from a file or resource. The object keeps no state of its
 * own, so each call builds the groups again and applies them to whichever handler is passed in.
 */
package app.assets.defaults

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.StickerAssetList
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import stickers.AquaDateSticker
import stickers.AquaDayOfWeekSticker
import stickers.AquaTimeSticker
import stickers.BlackDateSticker
import stickers.BlackDayOfWeekSticker
import stickers.BlackFaceClockSticker
import stickers.BlackHandsClockSticker
import stickers.BlackLeftWeatherSticker
import stickers.BlackPlainDayOfWeekSticker
import stickers.BlackTimeSticker
import stickers.BlackTopWeatherSticker
import stickers.BlackUnpaddedDateSticker
import stickers.NunitoDateSticker
import stickers.NunitoDayOfWeekSticker
import stickers.NunitoTimeSticker
import stickers.PlainTimeSticker
import stickers.TransparentDateSticker
import stickers.TransparentDayOfWeekSticker
import stickers.TransparentTimeSticker
import stickers.WhiteBoxedTimeSticker
import stickers.WhiteClockSticker
import stickers.WhiteDateSticker
import stickers.WhiteDayOfWeekSticker
import stickers.WhiteFaceClockSticker
import stickers.WhiteLeftMaxLayerWeatherSticker
import stickers.WhiteLeftWeatherSticker
import stickers.WhitePlainDayOfWeekSticker
import stickers.WhiteTimeSticker
import stickers.WhiteTopWeatherSticker
import stickers.WhiteUnpaddedDateSticker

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
        // apply runs the block with the AssetConfig model as its receiver, so the updateAssets
        // call below goes to that model and not to the StateHandler or to this object. apply
        // returns the model itself, and the function ignores that result. The model is looked up
        // here by its Java class, while UiConfigSetup and ZalvazaResolverSetup pass the Kotlin
        // class, and both forms name the same type. Each call creates new list and asset objects,
        // so calling this twice passes fresh instances both times.
        stateHandler.getStateModel(AssetConfig::class.java).apply {
            // All six groups are passed in a single updateAssets call, in this order: weekday, date, time,
            // time_clock, weather_cloud, weather_thermostat. Each StickerAssetList takes a group id and a list
            // of ImageStickerAsset entries. Each entry id is its group id plus an underscore and a zero-based
            // index. The groups hold 7, 7, 7, 4, 2 and 3 entries, one for each concrete smart
            // sticker class, 30 in total. To add a sticker, import its class and append an entry with
            // the next free index, so imgly_smart_sticker_time_clock_4 would follow
            // imgly_smart_sticker_time_clock_3.
            updateAssets(true,
                    StickerAssetList(
                            "imgly_smart_sticker_weekday",
                            arrayListOf(
                                    ImageStickerAsset("imgly_smart_sticker_weekday_0", ImageSource.create(WhiteDayOfWeekSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weekday_1", ImageSource.create(BlackDayOfWeekSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weekday_2", ImageSource.create(WhitePlainDayOfWeekSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weekday_3", ImageSource.create(BlackPlainDayOfWeekSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weekday_4", ImageSource.create(AquaDayOfWeekSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weekday_5", ImageSource.create(NunitoDayOfWeekSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weekday_6", ImageSource.create(TransparentDayOfWeekSticker::class.java))
                            )
                    ),
                    StickerAssetList(
                            "imgly_smart_sticker_date",
                            arrayListOf(
                                    ImageStickerAsset("imgly_smart_sticker_date_0", ImageSource.create(WhiteDateSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_date_1", ImageSource.create(BlackDateSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_date_2", ImageSource.create(WhiteUnpaddedDateSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_date_3", ImageSource.create(BlackUnpaddedDateSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_date_4", ImageSource.create(AquaDateSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_date_5", ImageSource.create(NunitoDateSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_date_6", ImageSource.create(TransparentDateSticker::class.java))
                            )
                    ),
                    StickerAssetList(
                            "imgly_smart_sticker_time",
                            arrayListOf(
                                    ImageStickerAsset("imgly_smart_sticker_time_0", ImageSource.create(WhiteTimeSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_1", ImageSource.create(BlackTimeSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_2", ImageSource.create(PlainTimeSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_3", ImageSource.create(AquaTimeSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_4", ImageSource.create(NunitoTimeSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_5", ImageSource.create(TransparentTimeSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_6", ImageSource.create(WhiteBoxedTimeSticker::class.java))
                            )
                    ),
                    StickerAssetList(
                            "imgly_smart_sticker_time_clock",
                            arrayListOf(
                                    ImageStickerAsset("imgly_smart_sticker_time_clock_0", ImageSource.create(WhiteClockSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_clock_1", ImageSource.create(WhiteFaceClockSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_clock_2", ImageSource.create(BlackFaceClockSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_time_clock_3", ImageSource.create(BlackHandsClockSticker::class.java))
                            )
                    ),
                    StickerAssetList(
                            "imgly_smart_sticker_weather_cloud",
                            arrayListOf(
                                    ImageStickerAsset("imgly_smart_sticker_weather_cloud_0", ImageSource.create(WhiteTopWeatherSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weather_cloud_1", ImageSource.create(BlackTopWeatherSticker::class.java))
                            )
                    ),
                    StickerAssetList(
                            "imgly_smart_sticker_weather_thermostat",
                            arrayListOf(
                                    ImageStickerAsset("imgly_smart_sticker_weather_thermostat_0", ImageSource.create(WhiteLeftWeatherSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weather_thermostat_1", ImageSource.create(BlackLeftWeatherSticker::class.java)),
                                    ImageStickerAsset("imgly_smart_sticker_weather_thermostat_2", ImageSource.create(WhiteLeftMaxLayerWeatherSticker::class.java))
                            )
                    )
            )
        }
    }
}
