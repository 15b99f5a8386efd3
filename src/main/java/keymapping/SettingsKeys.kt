/*
 * Exposes a settings key's class to Java callers as a static method.
 */
package keymapping

import keys.SettingsKey

object SettingsKeys {
    @JvmStatic
    fun classOf(key: SettingsKey): Class<*> = key.settingsClass
}
