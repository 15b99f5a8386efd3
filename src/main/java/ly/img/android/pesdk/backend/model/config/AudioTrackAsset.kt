package ly.img.android.pesdk.backend.model.config

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import resolver.AssetResolver

/**
 * Class that defines an audio track that can be set as audio overlay.
 */
open class AudioTrackAsset : AssetConfig2 {

    /**
     * The sound of this track.
     */
    val audioSource: AudioSource

    /**
     * The title of the track, or null if it has none.
     */
    val title: String?

    /**
     * The artist of the track, or null if unknown.
     */
    val artist: String?

    /**
     * The duration in seconds, -1 if unknown.
     */
    private val durationSec: Int
    private val artworkSource: ImageSource?

    /**
     * The resolver that recreates this asset when a saved state is restored, if it is not registered in advance.
     */
    private val assetResolver: AssetResolver?

    @JvmOverloads
    constructor(
        id: String,
        audioSource: AudioSource,
        title: String? = null,
        artist: String? = null,
        durationSec: Int = -1,
        artworkSource: ImageSource? = null,
        assetResolver: AssetResolver? = null
    ) : super(id) {
        this.audioSource = audioSource
        this.title = title
        this.artist = artist
        this.durationSec = durationSec
        this.artworkSource = artworkSource
        this.assetResolver = assetResolver
    }

    /**
     * The read order must mirror writeToParcel.
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        this.audioSource = AudioSource.create(parcel.readParcelable(Uri::class.java.classLoader))
        this.title = parcel.readString()
        this.artist = parcel.readString()
        this.durationSec = parcel.readInt()
        this.artworkSource = parcel.readParcelable(ImageSource::class.java.classLoader)
        this.assetResolver = parcel.readValue(AudioTrackAsset::class.java.classLoader) as AssetResolver?
    }

    /**
     * The duration of the track in seconds, -1 if unknown.
     */
    fun fetchDuration(): Int = durationSec

    /**
     * The artwork of the track, or null if it has none.
     */
    fun fetchCoverImageSource(): ImageSource? = artworkSource

    override fun getConfigType(): Class<*> = AudioTrackAsset::class.java

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, i: Int) {
        super.writeToParcel(parcel, i)
        parcel.writeParcelable(audioSource.uri, i)
        parcel.writeString(title)
        parcel.writeString(artist)
        parcel.writeInt(durationSec)
        parcel.writeParcelable(artworkSource, i)
        // Only a Parcelable resolver can travel; any other is left out.
        parcel.writeValue(assetResolver as? Parcelable)
    }

    companion object {
        /**
         * Creates an audio track that [assetResolver] can recreate from [assetId].
         */
        @JvmStatic
        fun create(
            assetResolver: AssetResolver,
            assetId: String,
            source: AudioSource,
            localeTitle: String? = null,
            localeAuthor: String? = null,
            durationSec: Int = -1,
            artworkSource: ImageSource? = null
        ) = AudioTrackAsset(assetId, source, localeTitle, localeAuthor, durationSec, artworkSource, assetResolver)

        /**
         * The create method.
         *
         * @see Parcelable.Creator
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AudioTrackAsset> = object : Parcelable.Creator<AudioTrackAsset> {
            override fun newArray(size: Int): Array<AudioTrackAsset?> = arrayOfNulls(size)
            override fun createFromParcel(parcel: Parcel): AudioTrackAsset = AudioTrackAsset(parcel)
        }
    }
}
