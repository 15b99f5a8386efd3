package ly.img.android.pesdk.zalvaza.network.proxy.dao.artists

import com.google.gson.annotations.SerializedName

/**
 * ArtistAttributesDAO
 * <p>
 * Attributes Data Object for an artist
 * data class with image and name
 */
data class ArtistAttributesDAO(
    @SerializedName("image")
    var image: String? = null,
    @SerializedName("name")
    var name: String? = null
)
