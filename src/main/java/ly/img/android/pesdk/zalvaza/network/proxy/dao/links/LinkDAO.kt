package ly.img.android.pesdk.zalvaza.network.proxy.dao.links

import je.c_2

/**
 * Every field is nullable, so each link and meta needs a null check before use.
 */
data class LinkDAO(
    @c_2("next")
    var next: String?,
    @c_2("prev")
    var prev: String?,
    @c_2("last")
    var last: String?,
    @c_2("self")
    var self: String?,
    @c_2("first")
    var first: String?,
    @c_2("meta")
    var meta: LinkMetaDAO?
)
