package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.ui.panels.item.VideoSourceItem

/**
 * A video clip in the configuration.
 */
class VideoClip {
    var identifier: String? = null
    var videoURI: AssetURI? = null
    var thumbnailURI: AssetURI? = null

    /**
     * Built on first access and cached. Needs an identifier and a videoURI; the thumbnail is
     * optional, without it one is taken from the video.
     */
    val nativeItem: VideoSourceItem by lazy {
        val id = identifier ?: throw RuntimeException("VideoClip needs a identifier")
        val videoUri = videoURI?.uri ?: throw RuntimeException("VideoClip needs a valid videoURI")
        val thumbnailUri = thumbnailURI?.uri
        VideoSourceItem(
            id,
            VideoSource.create(videoUri),
            if (thumbnailUri != null) ImageSource.create(thumbnailUri) else null
        )
    }
}
