/*
 * Holds one decoded page of songs with its links and the shared included resources. resolveData
 * indexes included by type and then by id, and replaces each matching artist and audio file entry
 * of every song in place.
 */
package ly.img.android.pesdk.zalvaza.network.proxy.dao.songs

import java.util.ArrayList
import com.google.gson.annotations.SerializedName
import ly.img.android.pesdk.zalvaza.network.proxy.dao.DataDAO
import ly.img.android.pesdk.zalvaza.network.proxy.dao.links.LinkDAO

/**
 * A page of songs. resolveData swaps each song's artist and audio file entries for the matching
 * items from included.
 */
class SongsDAO(
    @SerializedName("data")
    var data: ArrayList<SongDAO> = ArrayList(),
    @SerializedName("links")
    var links: LinkDAO,
    @SerializedName("included")
    var included: ArrayList<DataDAO> = ArrayList()
) {
    /**
     * Set before the work, so a second call returns at once without repeating it.
     */
    private var isDataResolved = false

    fun resolveData() {
        if (isDataResolved) {
            return
        }
        isDataResolved = true
        val byType = HashMap<String, HashMap<String, DataDAO>>()
        for (includedData in included) {
            // If two included items share a type and id, the later one wins.
            byType.getOrPut(includedData.type) { HashMap() }[includedData.id] = includedData
        }
        for (song in data) {
            resolveArray(byType, song.relationships?.artists?.data)
            resolveArray(byType, song.relationships?.audioFiles?.data)
        }
    }

    private fun resolveArray(byType: Map<String, Map<String, DataDAO>>, array: ArrayList<DataDAO>?) {
        if (array == null) return
        for (i in array.indices) {
            // Entries with no match stay as they are.
            byType[array[i].type]?.get(array[i].id)?.let { array[i] = it }
        }
    }
}
