/*
 * Wraps a VideoSource in a selectable list item keyed by a string identifier. When no identifier
 * is given, the public constructor makes a random UUID string. When no preview is given, it builds
 * an ImageSource from the video. Parcelling appends the video source after the parent's fields and
 * reads it back in that order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import layouts.LayoutIds
import java.util.UUID
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * An item that holds a [VideoSource].
 */
open class VideoSourceItem : StringKeyItem {

    val videoSource: VideoSource

    protected constructor(parcel: Parcel) : super(parcel) {
        // The !! throws if the parcel holds null at this position, so a restored item always has a
        // video source.
        videoSource = parcel.readParcelable<VideoSource>(VideoSource::class.java.classLoader)!!
    }

    constructor(
        identifier: String? = null,
        videoSource: VideoSource,
        imageSource: ImageSource? = null
    ) :
            super(
                identifier ?: UUID.randomUUID().toString(),
                null,
                imageSource ?: ImageSource.create(videoSource)
            ) {
        // Stored after the super call because the parent receives only the identifier and the
        // image source.
        this.videoSource = videoSource
    }

    override fun isSelectable() = true

    override fun getLayout(): Int = LayoutIds.videoSourceItem

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(videoSource, flags)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<VideoSourceItem?> = object : Parcelable.Creator<VideoSourceItem?> {
            override fun createFromParcel(source: Parcel) = VideoSourceItem(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoSourceItem?>(size)
        }
    }
}
