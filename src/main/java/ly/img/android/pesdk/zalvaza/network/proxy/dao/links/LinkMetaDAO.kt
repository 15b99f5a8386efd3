/*
 * Gson model holding the total_count value from a links meta block.
 */
package ly.img.android.pesdk.zalvaza.network.proxy.dao.links

import com.google.gson.annotations.SerializedName

data class LinkMetaDAO(
    @SerializedName("total_count")
    var total_count: Int
)
