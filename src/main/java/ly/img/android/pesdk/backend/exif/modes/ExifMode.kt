package ly.img.android.pesdk.backend.exif.modes

import android.os.Parcelable

/**
 * How the Exif data of the source is written into an exported JPEG. A mode is a setting, so it
 * travels in a Parcel.
 */
interface ExifMode : Parcelable
