/*
 * Describes an overlay asset made of an image source, a blend mode and an opacity, created from a
 * drawable resource or an existing ImageSource, or restored from a Parcel. The setters are
 * private, so blend mode and opacity are set by the constructors and not changed from outside.
 * Parceling writes the superclass data, the image source, the opacity and the blend mode ordinal,
 * and the parcel constructor reads them in that order. Equality and hash code use only the image
 * source, and the companion holds a shared noOverlay instance with full opacity.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import app.DefaultImages
import blending.BlendMode

/**
 * Class that defines an overlay asset in the backend.
 */

open class OverlayAsset : AssetConfig2 {
    /**
     * The blend mode of the overlay.
     */
    var blendMode: BlendMode = BlendMode.NORMAL
        private set

    /**
     * The opacity of the overlay.
     */
    var opacity = 0.5f
        /**
         * The 0.5f default is overwritten by every constructor.
         */
        private set

    /**
     * The image source of this asset.
     */
    val imageSource: ImageSource

    /**
     * id!! throws NullPointerException when id is null.
     */
    constructor(id: String?, @DrawableRes overlayRes: Int, defaultBlendMode: BlendMode, opacity: Float) : super(id!!) {
        this.imageSource = ImageSource.create(overlayRes)
        this.blendMode = defaultBlendMode
        this.opacity = opacity
    }

    constructor(id: String?, overlaySource: ImageSource, defaultBlendMode: BlendMode, opacity: Float) : super(id!!) {
        this.imageSource = overlaySource
        this.blendMode = defaultBlendMode
        this.opacity = opacity
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        this.imageSource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
        this.opacity = parcel.readFloat()
        // The blend mode is restored by ordinal, so reordering BlendMode constants changes which
        // mode a parceled overlay comes back with.
        this.blendMode = BlendMode.values()[parcel.readInt()]
    }

    /*---------------------------------------------------------------------------*/
    // Overrides
    /*---------------------------------------------------------------------------*/
    override fun describeContents(): Int = 0

    override fun getConfigType(): Class<*> = OverlayAsset::class.java

    override fun hashCode(): Int = imageSource.hashCode()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as OverlayAsset

        // Blend mode and opacity are ignored, so two overlays with the same source are equal even
        // with different settings.
        return imageSource == other.imageSource
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        super.writeToParcel(parcel, i)
        parcel.writeParcelable(imageSource, i)
        parcel.writeFloat(opacity)
        parcel.writeInt(blendMode.ordinal)
    }

    companion object {

        /** Ready to use no Overlay [OverlayAsset]. */
        @JvmField
        val noOverlay = OverlayAsset(
            id = "imgly_overlay_none",
            overlayRes = DefaultImages.overlayNone,
            defaultBlendMode = BlendMode.NORMAL,
            opacity = 1f
        )

        /**
         * The create method.
         *
         * @see Parcelable.Creator
         */
        @JvmField
        val CREATOR: Parcelable.Creator<OverlayAsset> = object : Parcelable.Creator<OverlayAsset> {
            override fun newArray(size: Int): Array<OverlayAsset?> = arrayOfNulls(size)
            override fun createFromParcel(parcel: Parcel): OverlayAsset?= OverlayAsset(parcel)
        }
    }
}
