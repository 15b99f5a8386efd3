package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

/**
 * The group is itself an image sticker whose image source is the first member's.
 */
class StickerAssetList : ImageStickerAsset, AssetConfig2.AssetGroup {

    private val stickerAssets: MutableList<ImageStickerAsset>

    companion object {

        /**
         * Helper function to copy a ImageStickerAsset with all metadata into a new StickerAsset.
         *
         * @param stickerAssetList The old group with assets with metadata.
         * @return The copied Asset with metadata.
         */
        fun copyGroupWithMetadata(
            stickerAssetList: StickerAssetList,
            metadata: Map<String, String>
        ): StickerAssetList {
            return StickerAssetList(
                stickerAssetList.id,
                stickerAssetList.stickerAssets.map {
                    // Members are copied through the generic helper, so a group nested inside a
                    // group is copied recursively.
                    ImageStickerAsset.copyWithMetadata(it, metadata)
                },
                stickerAssetList.options
            )
        }

        /**
         * The create method.
         *
         * @see Parcelable.Creator
         */
        @Suppress("EXPERIMENTAL_API_USAGE")
        @JvmField
        val CREATOR: Parcelable.Creator<StickerAssetList> =
            object : Parcelable.Creator<StickerAssetList> {
                override fun newArray(size: Int)
                    = arrayOfNulls<StickerAssetList?>(size)

                override fun createFromParcel(parcel: Parcel): StickerAssetList?
                    = StickerAssetList(parcel)
            }
    }

    /**
     * The member list is read after the parent's fields, matching the write order in
     * writeToParcel.
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        this.stickerAssets =
            parcel.readArrayList(ImageStickerAsset::class.java.classLoader) as ArrayList<ImageStickerAsset>
    }

    /**
     * Creates a single Sticker from a group of assets; the image source of the first asset is used as its own.
     *
     * @param id the id of the sticker
     * @param stickerAssets the assets which are stored in this sticker asset
     */
    constructor(id: String, stickerAssets: List<ImageStickerAsset>,
                options: Options? = Options.NO_OPTIONS)
        : super(id, stickerAssets.first().imageSource, options) {
        // The list is copied, so later changes to the caller's list do not reach the group. An
        // empty list never gets here, because first() in the super call throws
        // NoSuchElementException.
        this.stickerAssets = ArrayList(stickerAssets)
    }

    /**
     * Variants here are the members, not the variants of the first image source.
     */
    override fun getVariantCount(): Int
        = stickerAssets.size

    /**
     * The variant must be in 0 until getVariantCount(); anything else throws
     * IndexOutOfBoundsException.
     */
    override fun getAsset(variant: Int): ImageStickerAsset
        = stickerAssets[variant]

    override fun writeToParcel(parcel: Parcel, i: Int) {
        super.writeToParcel(parcel, i)
        parcel.writeList(stickerAssets)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only an exact StickerAssetList can be equal; subclasses are rejected.
        if (other == null || StickerAssetList::class.java != other.javaClass) return false

        other as StickerAssetList

        return imageSource == other.imageSource && stickerAssets == other.stickerAssets && options == other.options
    }

    override fun hashCode(): Int = 31 * stickerAssets.hashCode() + (options?.hashCode() ?: 0)
}
