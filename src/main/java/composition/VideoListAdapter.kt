package composition

import java.util.IdentityHashMap
import ly.img.android.pesdk.ui.adapter.AdapterItem

/**
 * A read-only list of adapter items over the parts of a composition: one item per part, in the
 * order of [videos], followed by [extraCount] items from [addFactory] (the "add" entry).
 * Each part keeps its item, so reading the list again yields the same objects.
 */
class VideoListAdapter(
    private val videos: List<CompositionPart>,
    private val addFactory: (() -> AdapterItem)?,
    private val extraCount: Int,
    private val itemFactory: (CompositionPart) -> AdapterItem
) : AbstractList<AdapterItem>() {

  private val items = IdentityHashMap<CompositionPart, AdapterItem>()
  private val extraItems = HashMap<Int, AdapterItem>()

  override val size: Int
    get() = videos.size + (if (addFactory != null) extraCount else 0)

  override fun get(index: Int): AdapterItem {
    val videoCount = videos.size
    return if (index < videoCount) {
      val part = videos[index]
      items.getOrPut(part) { itemFactory(part) }
    } else {
      val factory = addFactory ?: throw IndexOutOfBoundsException("Index $index, size $size")
      extraItems.getOrPut(index - videoCount) { factory() }
    }
  }
}
