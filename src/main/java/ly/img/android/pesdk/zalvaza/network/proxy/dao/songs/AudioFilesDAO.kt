package ly.img.android.pesdk.zalvaza.network.proxy.dao.songs

import java.util.ArrayList

import je.c_2

import ly.img.android.pesdk.zalvaza.network.proxy.dao.DataDAO

/**
 * Entries can be replaced in place by SingeSongDAO.resolveData with matching included items.
 */
data class AudioFilesDAO(
    @c_2("data")
    var data: ArrayList<DataDAO> = ArrayList()
)
