package ly.img.android.pesdk.zalvaza.network.proxy.dao

import com.google.gson.annotations.SerializedName

/**
 * DataDAO
 * <p>
 * generic DataDAO
 * class with an id and the type of resource
 */
open class DataDAO(
    @SerializedName("id") var id: String,
    @SerializedName("type") var type: String
)
