/*
 * Gson wrapper that maps a JSON data array to a list of PlaylistDAO entries, empty by default.
 */
package ly.img.android.pesdk.zalvaza.network.proxy.dao.playlist

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

import ly.img.android.pesdk.zalvaza.network.playlist.PlaylistDAO

data class PlaylistsDAO(
    @SerializedName("data")
    var data: ArrayList<PlaylistDAO> = ArrayList()
)
