package ly.img.android.sdk.config

/**
 * A font of the text tool in the host configuration: its id, the name shown in the font list and,
 * for a font that no font pack brings, where its file is.
 */
class FontElement {
    var identifier: String? = null
    var name: String? = null
    var fontURI: AssetURI? = null
}
