package ly.img.android.pesdk.zalvaza.network.proxy.dao.artists

import com.google.gson.annotations.SerializedName
import ly.img.android.pesdk.zalvaza.network.proxy.dao.DataDAO

/**
 * ArtistDAO
 * <p>
 * Domain Object for an Artist
 * class with attributes
 */
class ArtistDAO(
    id: String,
    type: String,
    @SerializedName("attributes") var attributes: ArtistAttributesDAO? = ArtistAttributesDAO()
) : DataDAO(id, type)
