package composition

import android.net.Uri
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * A video to be added to a composition.
 */
class VideoPartData(val videoSource: VideoSource) {
    constructor(uri: Uri) : this(VideoSource.create(uri))
}
