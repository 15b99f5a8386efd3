package ly.img.android.pesdk.zalvaza.network.proxy.dao.links

import je.c_2

/**
 * total_count is a non-null Int, unlike the nullable fields of LinkDAO.
 */
data class LinkMetaDAO(
    @c_2("total_count")
    var total_count: Int
)
