/*
 * Groups a playlist's links to its songs and to its categories, read from the "songs" and
 * "playlist_categories" keys.
 */
package ly.img.android.pesdk.zalvaza.network.playlist

import com.google.gson.annotations.SerializedName

data class RelationshipsDAO(
  @SerializedName("songs")
  var songs: SongsDAO? = SongsDAO(),
  @SerializedName("playlist_categories")
  var playlistCategories: PlaylistCategoriesDAO? = PlaylistCategoriesDAO()
)
