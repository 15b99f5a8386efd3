/*
 * Describes one configured audio clip and lazily builds two editor objects for it: an
 * AudioTrackAsset holding its source and metadata, and an AudioItem for the panel. Each is
 * computed on first access and then cached, so later field changes are not reflected.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.ui.panels.item.AudioItem

class AudioClip {
    var identifier: String? = null
    var title: String? = null
    var artist: String? = null
    /**
     * -1 is kept when no duration is given and is passed to the asset unchanged.
     */
    var duration: Int = -1
    var thumbnailURI: AssetURI? = null
    var audioURI: AssetURI? = null

    /**
     * Throws on first access if identifier or audioURI's uri is null. Lazy caches only a
     * successful result, so a later access runs the checks again.
     */
    val nativeAsset: AudioTrackAsset by lazy {
        if (identifier == null) {
            throw RuntimeException("AudioClip needs a identifier")
        }

        if (audioURI?.uri == null) {
            throw RuntimeException("AudioClip needs a valid audioURI")
        }

        AudioTrackAsset(
            identifier!!,
            AudioSource.create(audioURI!!.uri!!),
            title,
            artist,
            duration
        )
    }

    /**
     * Needs only the identifier. A missing thumbnail gives an item with a null image source.
     */
    val nativeItem: AudioItem by lazy {
        if (identifier == null) {
            throw RuntimeException("AudioClip needs a identifier")
        }

        val thumbnailUri = thumbnailURI?.uri
        val thumbnailSource = if (thumbnailUri != null) ImageSource.create(thumbnailUri) else null
        AudioItem(identifier!!, thumbnailSource)
    }
}
