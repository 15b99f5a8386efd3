/*
 * Gson model of a key as separate name and mode strings, both nullable.
 */
package ly.img.android.pesdk.zalvaza.network.proxy.dao.songs

import com.google.gson.annotations.SerializedName

data class KeyDAO(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("mode")
    var mode: String? = null
)
