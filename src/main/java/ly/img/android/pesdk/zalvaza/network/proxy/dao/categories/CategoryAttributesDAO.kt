package ly.img.android.pesdk.zalvaza.network.proxy.dao.categories

import com.google.gson.annotations.SerializedName

/**
 * CategoryAttributesDAO
 *
 *  Category Attributes Data Object
 *
 * @constructor Create empty Category attributes d a o
 */
data class CategoryAttributesDAO(
    @SerializedName("name")
    var name: String? = null
)
