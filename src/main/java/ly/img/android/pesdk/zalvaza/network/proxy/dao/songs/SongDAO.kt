package ly.img.android.pesdk.zalvaza.network.proxy.dao.songs

import com.google.gson.annotations.SerializedName
import ly.img.android.pesdk.zalvaza.network.proxy.dao.DataDAO

/**
 * SongDAO
 * <p>
 * One song: its attributes and the artists and audio files it links to.
 */
class SongDAO(
    id: String,
    type: String,
    @SerializedName("attributes") var attributes: AttributesDAO? = AttributesDAO(),
    @SerializedName("relationships") var relationships: RelationshipsDAO? = RelationshipsDAO()
) : DataDAO(id, type)
