package ly.img.android.pesdk.zalvaza.network.proxy.dao.songs

import je.c_2

/**
 * Defaults hold empty lists, so resolving finds nothing to replace until data arrives.
 */
data class RelationshipsDAO(
    @c_2("artists")
    var artists: ArtistsDAO? = ArtistsDAO(),
    @c_2("audio_files")
    var audioFiles: AudioFilesDAO? = AudioFilesDAO()
)
