package ly.img.android.sdk.config

/**
 * An item of the configuration that names one of the editor's built-in entries by its identifier.
 */
class ExistingItem {
    var identifier: String? = null
}
