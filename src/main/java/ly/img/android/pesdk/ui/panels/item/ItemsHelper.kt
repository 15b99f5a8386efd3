package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder

/**
 * A space filler of an option list, and the helper that builds grouped option lists with it.
 *
 * A filler stands in a gap between two groups; its value is the index of that gap (0 between the
 * first and the second group). The adapter gives the fillers their length, see
 * [ly.img.android.pesdk.ui.adapter.OptionAdapter].
 */
open class ItemsHelper : IntegerOptionItem {

    private var size = 0

    /**
     * @param gap the index of the gap between two groups that this filler stands in
     */
    constructor(gap: Int) : super(gap)

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * The length of the row along the list, in pixels.
     */
    open fun getSize(): Int = size

    fun setSize(size: Int) {
        this.size = size
    }

    /**
     * Whether the row takes a share of the free length of the list.
     */
    open fun isSpaceFill(): Boolean = true

    override fun getLayout(): Int = SpaceItemLayouts.spaceFill

    override fun getViewHolderClass(): Class<*> = SpaceFillViewHolder::class.java

    override fun isSelectable(): Boolean = false

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemsHelper> = object : Parcelable.Creator<ItemsHelper> {
            override fun createFromParcel(source: Parcel) = ItemsHelper(source)
            override fun newArray(size: Int) = arrayOfNulls<ItemsHelper>(size)
        }

        /**
         * Appends the groups to the list, in order, with a space filler in each gap between two
         * groups. Where both groups beside a gap have items, the gap holds a separator between two
         * fillers. An empty group keeps its place, so with the groups (none, A, B) A is centred
         * and B sits at the end.
         *
         * @param list the list to append to
         * @param groups the groups of items, from start to end
         */
        @JvmStatic
        fun fillGrouped(list: MutableList<in IntegerOptionItem>, groups: List<List<IntegerOptionItem>>) {
            groups.forEachIndexed { index, group ->
                if (index > 0) {
                    val gap = index - 1
                    list.add(ItemsHelper(gap))
                    if (groups[gap].isNotEmpty() && group.isNotEmpty()) {
                        list.add(SeparatorItem(1))
                        list.add(ItemsHelper(gap))
                    }
                }
                list.addAll(group)
            }
        }
    }
}
