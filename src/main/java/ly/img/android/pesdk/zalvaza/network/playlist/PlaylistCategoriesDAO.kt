/*
 * Holds the categories linked to a playlist as generic DataDAO entries read from the "data" key.
 */
package ly.img.android.pesdk.zalvaza.network.playlist

import com.google.gson.annotations.SerializedName

import ly.img.android.pesdk.zalvaza.network.proxy.dao.DataDAO

/**
 * The list starts empty, so a missing key gives no categories.
 */
data class PlaylistCategoriesDAO(
  @SerializedName("data")
  var data: ArrayList<DataDAO> = arrayListOf()
)
