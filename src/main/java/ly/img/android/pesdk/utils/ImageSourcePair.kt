/*
 * Keeps two image sources, decodes the bitmap of the one picked by index, and sends both through a
 * Parcel, written and read back in the same order.
 */
package ly.img.android.pesdk.utils

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Two images of one item, for example its two states; [getBitmap] decodes the one at an index.
 */
class ImageSourcePair(private val first: ImageSource, private val second: ImageSource) : Parcelable {

    /**
     * Only index 0 picks the first source; any other value, such as 1, -1 or 5, picks the second.
     */
    fun getBitmap(index: Int): Bitmap? = (if (index == 0) first else second).bitmap

    /**
     * First is written before second, and createFromParcel reads them in that order, so changing
     * one side alone swaps the pair.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(first, flags)
        dest.writeParcelable(second, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageSourcePair> {
            override fun createFromParcel(source: Parcel) = ImageSourcePair(
                source.readParcelable(ImageSource::class.java.classLoader)!!,
                source.readParcelable(ImageSource::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<ImageSourcePair>(size)
        }
    }
}
