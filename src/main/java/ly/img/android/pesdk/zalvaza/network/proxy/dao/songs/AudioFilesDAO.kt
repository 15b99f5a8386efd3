/*
 * Gson wrapper for an audio_files relationship, whose DataDAO list SingeSongDAO.resolveData
 * rewrites in place.
 */
package ly.img.android.pesdk.zalvaza.network.proxy.dao.songs

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

import ly.img.android.pesdk.zalvaza.network.proxy.dao.DataDAO

data class AudioFilesDAO(
    @SerializedName("data")
    var data: ArrayList<DataDAO> = ArrayList()
)
