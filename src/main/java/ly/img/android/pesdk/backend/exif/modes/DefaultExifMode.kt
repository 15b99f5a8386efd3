/*
 * An Exif mode without settings: it writes nothing into a Parcel, and the parcel constructor reads
 * nothing. Every instance equals every other, and the hash comes from the class, so equal
 * instances hash alike.
 */
package ly.img.android.pesdk.backend.exif.modes

import android.os.Parcel
import android.os.Parcelable

/**
 * The Exif mode used unless the host sets another.
 */
class DefaultExifMode() : ExifMode {

    constructor(parcel: Parcel) : this()

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean = other is DefaultExifMode

    override fun hashCode(): Int = DefaultExifMode::class.java.hashCode()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DefaultExifMode> {
            override fun createFromParcel(source: Parcel) = DefaultExifMode(source)

            override fun newArray(size: Int): Array<DefaultExifMode?> = arrayOfNulls(size)
        }
    }
}
