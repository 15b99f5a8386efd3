/*
 * Describes one playlist resource: DataDAO keeps its id and type, while attributes and
 * relationships hold its details and its linked songs and categories.
 */
package ly.img.android.pesdk.zalvaza.network.playlist

import com.google.gson.annotations.SerializedName

import ly.img.android.pesdk.zalvaza.network.proxy.dao.DataDAO

/**
 * Both nested objects start as empty instances but stay nullable.
 */
class PlaylistDAO(
  id: String,
  type: String,
  @SerializedName("attributes")
  var attributes: PlaylistAttributesDAO? = PlaylistAttributesDAO(),
  @SerializedName("relationships")
  var relationships: RelationshipsDAO? = RelationshipsDAO()
) : DataDAO(id, type)
