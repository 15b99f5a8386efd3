package ly.img.android.pesdk.zalvaza.network.proxy.dao.categories

import com.google.gson.annotations.SerializedName
import ly.img.android.pesdk.zalvaza.network.proxy.dao.DataDAO

/**
 * CategoryDAO
 *
 *  Category Data Object
 */
class CategoryDAO(
    id: String,
    type: String,
    @SerializedName("attributes") var attributes: CategoryAttributesDAO? = CategoryAttributesDAO()
) : DataDAO(id, type)
