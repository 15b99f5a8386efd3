/*
 * Gson model of pagination links (next, prev, first, last, self), each a nullable string, plus an
 * optional meta block.
 */
package ly.img.android.pesdk.zalvaza.network.proxy.dao.links

import com.google.gson.annotations.SerializedName

data class LinkDAO(
    @SerializedName("next")
    var next: String?,
    @SerializedName("prev")
    var prev: String?,
    @SerializedName("last")
    var last: String?,
    @SerializedName("self")
    var self: String?,
    @SerializedName("first")
    var first: String?,
    @SerializedName("meta")
    var meta: LinkMetaDAO?
)
