package panelitems

import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import ly.img.android.pesdk.utils.DataSourceArrayList

class FilteredPanelItemList : PanelItemList(), DataSourceArrayList.ImageSourceListener<StringKeyItem?> {
  private var source: DataSourceArrayList<StringKeyItem?> = DataSourceArrayList()


  /**
   * Sets the item to the lowest index but higher then the nearest preceding item.
   * So the item ordering in the source list has the same ordering in this list.
   *
   * @param sourceIndex The index of the new item in the source list
   */
  private fun insertMatching(sourceIndex: Int) {
    val adapterItem = source[sourceIndex]
    // Inserts after the nearest preceding source item already here. With source [A,B,C], this
    // [A,C] and B at 1, A is at 0, so B goes to 1.
    for (i in sourceIndex - 1 downTo 0) {
      val index = indexOf(source[i])
      if (index > -1) {
        insertItem(index + 1, adapterItem)
        return
      }
    }
    // No preceding source item is present, so the item goes to the front.
    insertItem(0, adapterItem)
  }

  /**
   * Checks if the current item in this list is also in the source list.
   * If the item is no longer in the source it got removed from this list.
   */
  private fun removeMismatched() {
    // The size is captured once. After removals, get() past the shrunken end throws and is caught.
    val size = size
    var index = 0
    while (index < size) {
      try {
        if (!source.contains(get(index))) {
          removeAt(index)
          // Decrease index because we now have one item less in this list.
          // The current index is now the next item
          --index
        }
      } catch (e: Exception) {
        // Ignored, e.g. an index beyond the shrunken list
      }
      index++
    }
  }

  /**
   * This function goes through the full source list and makes sure, every source item is also in this list
   * and every item in this list is also in the source list.
   */
  fun refresh() {
    for (sourceIndex in 0 until source.size) {
      val adapterItem = source[sourceIndex]
      val containsItem = containsItem(adapterItem)
      // A null filter accepts every item.
      val matches = filter?.accept(adapterItem) != false
      if (matches && !containsItem) {
        insertMatching(sourceIndex)
      } else if (!matches && containsItem) {
        removeItem(adapterItem)
      }
    }
    removeMismatched()
  }

  private var filter: Filter? = null

  interface Filter {
    fun accept(adapterItem: Any?): Boolean
  }

  fun setFilter(filter: Filter?) {
    this.filter = filter
    refresh()
  }

  fun setSource(source: DataSourceArrayList<StringKeyItem?>) {
    // Setting the same source again does not register the listener twice. Changing the source does
    // not refresh by itself.
    if (this.source !== source) {
      this.source?.removeListener(this)
      this.source = source
      source.addListener(this)
    }
  }

  override fun onItemChanged(
    data: MutableList<StringKeyItem?>,
    sourceIndex: Int
  ) {
    // The changed item replaced an old one in the source, so the old one is removed first.
    removeMismatched()

    val filter = this.filter
    val adapterItem = source[sourceIndex]
    val containsItem = containsItem(adapterItem)
    val matches = filter == null || filter.accept(adapterItem)

    if (matches && !containsItem) {
      insertMatching(sourceIndex)
    } else if (!matches && containsItem) {
      removeItem(adapterItem)
    }
  }

  override fun onItemAdded(data: MutableList<StringKeyItem?>, sourceIndex: Int) {
    val adapterItem = source[sourceIndex]
    val filter = this.filter
    // A rejected item is removed in case it was already present.
    if (filter != null && !filter.accept(adapterItem)) {
      removeItem(adapterItem)
    } else {
      insertMatching(sourceIndex)
    }
  }

  override fun onItemRemoved(data: MutableList<StringKeyItem?>, sourceIndex: Int) {
    // The item is already gone from the source, so whatever the source no longer holds goes.
    removeMismatched()
  }

  override fun onListChanged(data: MutableList<StringKeyItem?>) {
    refresh()
  }

  override fun onItemRangeRemoved(data: MutableList<StringKeyItem?>, positionStart: Int, toIndex: Int) {
    // The items are already gone from the source, so whatever the source no longer holds goes.
    removeMismatched()
  }

  override fun onItemRangeAdded(data: MutableList<StringKeyItem?>, positionStart: Int, toIndex: Int) {
    for (index in positionStart until toIndex) {
      onItemAdded(data, index)
    }
  }
}
