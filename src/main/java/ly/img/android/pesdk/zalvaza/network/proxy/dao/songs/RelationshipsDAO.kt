/*
 * Gson model grouping a song's artist and audio-file reference lists, each defaulting to an empty
 * wrapper.
 */
package ly.img.android.pesdk.zalvaza.network.proxy.dao.songs

import com.google.gson.annotations.SerializedName

data class RelationshipsDAO(
    @SerializedName("artists")
    var artists: ArtistsDAO? = ArtistsDAO(),
    @SerializedName("audio_files")
    var audioFiles: AudioFilesDAO? = AudioFilesDAO()
)
