package ly.img.android.pesdk.utils

import android.content.Context
import android.content.SharedPreferences
import app.AppContext

/**
 * Values kept in the app's shared preferences, each described by a [PrefConfig].
 *
 * A boolean is stored as a boolean; an enum is stored under its name, and read back as that name.
 */
class PrefConfigs {

    private val preferences: SharedPreferences
        get() = AppContext.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * @return the stored value of the config, or its default: a Boolean for [PropertyType.BOOLEAN],
     * the enum constant's name for [PropertyType.ENUM].
     */
    fun get(config: PrefConfig): Any = when (config.type) {
        PropertyType.BOOLEAN -> preferences.getBoolean(config.name, config.defaultValue as Boolean)
        PropertyType.ENUM -> preferences.getString(config.name, (config.defaultValue as Enum<*>).name)!!
    }

    /**
     * Stores the value of the config.
     */
    fun put(config: PrefConfig, value: Any) {
        val editor = preferences.edit()
        when (config.type) {
            PropertyType.BOOLEAN -> editor.putBoolean(config.name, value as Boolean)
            PropertyType.ENUM -> editor.putString(config.name, (value as Enum<*>).name)
        }
        editor.apply()
    }

    /**
     * A stored value: its key, its default and the type that follows from the default.
     */
    class PrefConfig(@JvmField val name: String, @JvmField val defaultValue: Any) {
        @JvmField
        val type: PropertyType = when (defaultValue) {
            is Boolean -> PropertyType.BOOLEAN
            is Enum<*> -> PropertyType.ENUM
            else -> throw IllegalArgumentException("Unsupported preference type: $name is ${defaultValue.javaClass}")
        }
    }

    enum class PropertyType {
        BOOLEAN, ENUM
    }

    /**
     * Something that names a [PrefConfig].
     */
    interface ConfigKey {
        val config: PrefConfig
    }

    private companion object {
        const val PREFERENCES_NAME = "imgly_preferences"
    }
}
