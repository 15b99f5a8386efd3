package ly.img.android.pesdk.zalvaza.network.proxy.dao.categories

import com.google.gson.annotations.SerializedName

/**
 * CategoriesDAO
 *
 *  Categories Data Object
 *
 * @constructor Create empty Categories d a o
 */
data class CategoriesDAO(
    @SerializedName("data")
    var data: ArrayList<CategoryDAO> = ArrayList()
)
