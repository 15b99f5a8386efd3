package keys

/**
 * A public key for a settings class, for hosts that name settings without their class.
 */
interface SettingsKey {
    val settingsClass: Class<*>
}
