package model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

/**
 * An image size in pixels, with the bitmap config to create it in. A value: equal sizes are equal.
 */
class ImageSize @JvmOverloads constructor(
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val config: Bitmap.Config = Bitmap.Config.ARGB_8888
) : Parcelable {

    /**
     * width / height; 1.0 for an empty size.
     */
    val aspectRatio: Double
        get() = if (isEmpty()) 1.0 else width.toDouble() / height

    /**
     * @return true if a side is 0 or less.
     */
    fun isEmpty() = width <= 0 || height <= 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageSize) return false
        return width == other.width && height == other.height && config == other.config
    }

    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        result = 31 * result + config.ordinal
        return result
    }

    override fun toString() = "ImageSize(width=$width, height=$height, config=$config)"

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeString(config.name)
    }

    companion object {
        /**
         * No size, for example when a decoder cannot tell one.
         */
        @JvmField
        val EMPTY = ImageSize(0, 0)

        /**
         * No size known yet.
         */
        @JvmField
        val ZERO = ImageSize(0, 0)

        /**
         * The default export size: 0 x 0, which keeps the source size.
         */
        @JvmField
        val DEFAULT = ImageSize(0, 0)

        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageSize> {
            override fun createFromParcel(source: Parcel) =
                ImageSize(source.readInt(), source.readInt(), Bitmap.Config.valueOf(source.readString()!!))

            override fun newArray(size: Int): Array<ImageSize?> = arrayOfNulls(size)
        }
    }
}
