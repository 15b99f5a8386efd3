package ly.img.android.sdk.config

/**
 * A category of video clips in the configuration.
 */
class VideoClipCategory {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: AssetURI? = null
    var items: Array<VideoClip>? = null
}
