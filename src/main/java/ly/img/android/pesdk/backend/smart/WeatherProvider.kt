package ly.img.android.pesdk.backend.smart

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Implement this class to provide weather data for the smart weather sticker.
 *
 * See [TemperatureUnit] and [Forecast] for the data that needs to be provided.
 */
abstract class WeatherProvider {

    /**
     * Define the temperature unit with this enum.
     */
    enum class TemperatureUnit {
        /**
         * Unit values will be displayed in Fahrenheit.
         */
        Fahrenheit,

        /**
         * Unit values will be displayed in Celsius.
         */
        Celsius,

        /**
         * Unit values will be displayed in Kelvin.
         */
        Kelvin
    }

    /**
     * Define your own forecast data class (such as High/Low temperature, location, etc.).
     */
    abstract class Forecast

    /**
     * Implement this method to provide forecast data.
     *
     * @return Your forecast data or `null` if none is available (yet)
     */
    abstract fun getForecast(): Forecast?

    /**
     * Implement this method to load whatever data you need to provide the forecast.
     */
    abstract fun load()

    /**
     * Trigger this once new weather data is available so photo editor can update the displayed sticker.
     */
    abstract fun refresh()

    /**
     * Return the current temperature unit. Return [TemperatureUnit.Fahrenheit], [TemperatureUnit.Celsius] or [TemperatureUnit.Kelvin] to tell the SDK how to
     * render temperature values.
     */
    abstract fun getTemperatureUnit(): TemperatureUnit

    /**
     * Stays null until setTemperatureUnit is called; holds the editor's StateHandler, not a unit.
     */
    private var temperatureUnit: StateHandler? = null

    /**
     * Sets the [StateHandler] of the photo editor.
     */
    fun setTemperatureUnit(stateHandler: StateHandler) {
        // A later call replaces the stored handler.
        temperatureUnit = stateHandler
    }

    /**
     * Empty companion object, so extension functions can be declared on WeatherProvider.Companion.
     */
    companion object
}
