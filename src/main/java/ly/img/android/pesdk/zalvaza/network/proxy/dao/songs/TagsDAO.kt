package ly.img.android.pesdk.zalvaza.network.proxy.dao.songs

import java.util.ArrayList
import com.google.gson.annotations.SerializedName
import ly.img.android.pesdk.zalvaza.network.proxy.dao.DataDAO

/**
 * The tags a song links to.
 */
data class TagsDAO(
    @SerializedName("data")
    var data: ArrayList<DataDAO> = ArrayList()
)
