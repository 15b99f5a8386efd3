/*
 * Describes a sticker asset that wraps an ImageSource and an optional Options value, built from a
 * drawable resource, a URI, a Base64 string or an existing source, or restored from a Parcel. The
 * companion factories supply or take an id, apply defaultOptions and call flagAsTemporary on the
 * new asset. Parceling writes the superclass data, then the image source, then the options
 * ordinal, and the parcel constructor reads them back in that order. Equality and hash code depend
 * only on the image source, so assets with different ids or options still compare equal.
 */
package ly.img.android.pesdk.backend.model.config

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import java.io.IOException
import java.util.UUID

/**
 * This asset can be used to display bitmaps e.g. image stickers.
 */

open class ImageStickerAsset : AssetConfig2{
    /**
     * The image source of this asset
     */
    val imageSource: ImageSource

    /**
     * A set of options we can set for a Sticker.
     */
    val options: Options?

    enum class Options {
        // The order of these constants fixes the ordinals written to parcels, so reordering or
        // inserting one changes which option a parceled asset is restored with.
        NO_OPTIONS,
        SOLID_STICKER,
        COLORIZED_STICKER,
        ADJUSTMENT_OPTIONS;

        companion object {
            @JvmField
            var solidSticker: Options = SOLID_STICKER

            @JvmField
            var colorizedSticker: Options = COLORIZED_STICKER
        }
    }

    companion object {

        /**
         * Default options used for assets created by the factory methods.
         */
        @JvmField
        var defaultOptions: Options = Options.NO_OPTIONS

        @JvmStatic
        fun createFromUri(uri: Uri): ImageStickerAsset {
            val imageSource = ImageSource.create(uri)
            imageSource.fixExifRotation()

            // The random UUID gives every call a distinct id, and defaultOptions is read at call
            // time, so changing it affects only assets created afterwards.
            return ImageStickerAsset("imgly_upload_" + UUID.randomUUID().toString(), imageSource, defaultOptions)
                .apply {
                    // Mark the image as temporary.
                    flagAsTemporary()
                }
        }

        @Throws(IOException::class)
        fun createFromBase64(id: String, base64: String): ImageStickerAsset {
            return ImageStickerAsset(id, ImageSource.createFromBase64String(base64), defaultOptions)
                .apply {
                    // Mark the image as temporary.
                    flagAsTemporary()
                }
        }

        @JvmStatic
        fun createFromImageSource(imageSource: ImageSource): ImageStickerAsset {
            val id = "imgly_upload_" + UUID.randomUUID().toString()
            return ImageStickerAsset(id, imageSource, defaultOptions)
                .apply {
                    // Mark the image as temporary.
                    flagAsTemporary()
                }
        }

        /**
         * Helper function to copy a ImageStickerAsset with all metadata into a new StickerAsset.
         *
         * @param stickerAsset The old asset with metadata.
         * @return The copied Asset with metadata.
         */
        fun copyWithMetadata(
            stickerAsset: ImageStickerAsset,
            metadata: Map<String, String>
        ): ImageStickerAsset {
            // Groups are delegated so that each nested asset is copied recursively; a plain asset
            // keeps its id and options and gets a new source built from the old one plus the
            // metadata.
            return if (stickerAsset is StickerAssetList) {
                StickerAssetList.copyGroupWithMetadata(stickerAsset, metadata)
            } else ImageStickerAsset(
                stickerAsset.id,
                ImageSource.create(stickerAsset.imageSource, metadata),
                stickerAsset.options
            )
        }

        /**
         * The create method.
         *
         * @see Parcelable.Creator
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ImageStickerAsset> = object : Parcelable.Creator<ImageStickerAsset> {
            override fun newArray(size: Int): Array<ImageStickerAsset?> = arrayOfNulls(size)
            override fun createFromParcel(source: Parcel): ImageStickerAsset?
                = ImageStickerAsset(source)
        }
    }

    /**
     * Reads must follow the order in writeToParcel; the !! throws if the parcel holds a null image
     * source.
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        imageSource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
        val ordinal = parcel.readInt()
        // -1 restores null, any other value indexes the enum, e.g. 2 gives COLORIZED_STICKER.
        options = if (ordinal == -1) null else Options.values()[ordinal]
    }


    /**
     * The id type is nullable, but id!! throws NullPointerException when it is null.
     */
    constructor(id: String?, @DrawableRes stickerRes: Int, options: Options?) : super(id!!) {
        imageSource = ImageSource.create(stickerRes)
        this.options = options
    }

    /**
     * NO_OPTIONS applies only when the argument is omitted; passing null explicitly stores null.
     */
    constructor(id: String?, stickerSource: ImageSource, options: Options? = Options.NO_OPTIONS) : super(id!!) {
        imageSource = stickerSource
        this.options = options
    }

    /*---------------------------------------------------------------------------*/
    // Overrides
    /*---------------------------------------------------------------------------*/
    override fun describeContents(): Int = 0

    override fun getConfigType(): Class<*> = ImageStickerAsset::class.java

    override fun writeToParcel(parcel: Parcel, i: Int) {
        super.writeToParcel(parcel, i)
        parcel.writeParcelable(imageSource, i)
        parcel.writeInt(options?.ordinal ?: -1)
    }

    override fun getVariantCount(): Int = imageSource.variantCount

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The runtime classes must match, so a subclass instance never equals a plain
        // ImageStickerAsset with the same source.
        if (other == null || javaClass != other.javaClass) return false

        other as ImageStickerAsset

        return imageSource == other.imageSource
    }

    override fun hashCode(): Int {
        // Hashes only the image source, matching equals.
        return imageSource.hashCode()
    }
}
