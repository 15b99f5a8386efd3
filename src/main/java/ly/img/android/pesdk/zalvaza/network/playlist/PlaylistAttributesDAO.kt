/*
 * Holds a playlist's name, description, image and duration, which Gson fills from the JSON key
 * named in each annotation.
 */
package ly.img.android.pesdk.zalvaza.network.playlist

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a missing key leaves it null.
 */
data class PlaylistAttributesDAO(
  @SerializedName("name")
  var name: String? = null,
  @SerializedName("description")
  var description: String? = null,
  @SerializedName("image")
  var image: String? = null,
  @SerializedName("duration")
  var duration: Int? = null
)
