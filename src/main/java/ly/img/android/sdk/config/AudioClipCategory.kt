package ly.img.android.sdk.config

/**
 * A category of audio clips in the configuration.
 */
class AudioClipCategory {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: AssetURI? = null
    var items: Array<AudioClip>? = null
}
