/*
 * Holds a single-song response and swaps the relationship references in data for the matching full
 * records from included. resolveData indexes included by type, then by id, and hands each
 * relationship list to resolveArray, which replaces matching entries in place. A flag makes this
 * happen once per instance.
 */
package ly.img.android.pesdk.zalvaza.network.proxy.dao.songs

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

import ly.img.android.pesdk.zalvaza.network.proxy.dao.DataDAO
import ly.img.android.pesdk.zalvaza.network.proxy.dao.links.LinkDAO

class SingeSongDAO(
    @SerializedName("data")
    var data: SongDAO,
    @SerializedName("links")
    var links: LinkDAO,
    @SerializedName("included")
    var included: ArrayList<DataDAO> = ArrayList()
) {

    /**
     * Set at the start of resolveData, so only the first call does any work.
     */
    private var isDataResolved = false

    private fun resolveArray(
        dataSet: Map<String, Map<String, DataDAO>>,
        array: ArrayList<DataDAO>?
    ) {
        if (array == null) {
            return
        }

        for (i in 0 until array.size) {
            val current = array[i]
            val artists = dataSet[current.type]
            if (artists != null) {
                // An unmatched type or id leaves the original reference unchanged.
                artists[current.id]?.let {
                    array[i] = it
                }
            }
        }
    }

    fun resolveData() {
        if (isDataResolved) {
            return
        }

        isDataResolved = true
        val dataSet = mutableMapOf<String, MutableMap<String, DataDAO>>()
        for (includedData in included) {
            var idSet = dataSet[includedData.type]
            if (idSet == null) {
                idSet = mutableMapOf()
                dataSet[includedData.type] = idSet
            }

            // A duplicate type and id pair keeps the last included entry.
            idSet[includedData.id] = includedData
        }

        resolveArray(dataSet, data.relationships?.artists?.data)
        resolveArray(dataSet, data.relationships?.audioFiles?.data)
    }
}
