package filter

import ly.img.android.pesdk.ui.panels.item.FilterItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem

/**
 * The filter pack: the items of the filters the tree knows by id, which is "no filter"
 * ([FilterAsset.NONE]).
 */
object FilterPackProvider {
    @JvmStatic
    fun getFilterPack(): List<StringKeyItem?> = listOf(
        FilterItem(FilterAsset.NONE.id, "None")
    )
}
