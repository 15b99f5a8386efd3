package ly.img.android.pesdk.zalvaza.network.proxy.dao.songs

import je.c_2

/**
 * Both fields default to null, so KeyDAO() holds no key.
 */
data class KeyDAO(
    @c_2("name")
    var name: String? = null,
    @c_2("mode")
    var mode: String? = null
)
