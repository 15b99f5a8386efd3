package panelitems

import ly.img.android.pesdk.utils.DataSourceArrayList

class FilteredList<T : Any> : DataSourceArrayList<T>(), DataSourceArrayList.ImageSourceListener<T> {
  private var source: DataSourceArrayList<T> = DataSourceArrayList()


  /**
   * Sets the item to the lowest index but higher then the nearest preceding item.
   * So the item ordering in the source list has the same ordering in this list.
   *
   * @param sourceIndex The index of the new item in the source list
   */
  private fun insertMatching(sourceIndex: Int) {
    val adapterItem = source[sourceIndex]
    // Walks back to the nearest preceding source item present here and inserts after it. With
    // source [A,B,C], this [A,C] and B at 1, B lands at 1.
    for (i in sourceIndex - 1 downTo 0) {
      val index = indexOf(source[i])
      if (index > -1) {
        add(index + 1, adapterItem)
        return
      }
    }
    // No earlier source item is present, so the item goes first.
    add(0, adapterItem)
  }

  /**
   * Checks if the current item in this list is also in the source list.
   * If the item is no longer in the source it got removed from this list.
   */
  private fun removeMismatched() {
    // The size is taken once, so after removals get() past the end throws and the catch skips it.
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
      val containsItem = contains(adapterItem)
      // With no filter, every item matches.
      val matches = filter?.accept(adapterItem) != false
      if (matches && !containsItem) {
        insertMatching(sourceIndex)
      } else if (!matches && containsItem) {
        remove(adapterItem)
      }
    }
    removeMismatched()
  }

  private var filter: Filter? = null

  interface Filter {
    fun accept(adapterItem: Any): Boolean
  }

  fun setFilter(filter: Filter?) {
    this.filter = filter
    refresh()
  }

  fun setSource(source: DataSourceArrayList<T>) {
    // Reassigning the same source keeps a single listener registration, and no refresh runs here.
    if (this.source !== source) {
      this.source?.removeListener(this)
      this.source = source
      source.addListener(this)
    }
  }

  override fun onItemChanged(
    data: MutableList<T>,
    sourceIndex: Int
  ) {
    // Drops the item that was replaced in the source before checking the new one.
    removeMismatched()

    val filter = this.filter
    val adapterItem = source[sourceIndex]
    val containsItem = contains(adapterItem)
    val matches = filter == null || filter.accept(adapterItem)

    if (matches && !containsItem) {
      insertMatching(sourceIndex)
    } else if (!matches && containsItem) {
      remove(adapterItem)
    }
  }

  override fun onItemAdded(data: MutableList<T>, sourceIndex: Int) {
    val adapterItem = source[sourceIndex]
    val filter = this.filter
    // A rejected item is removed in case an earlier state had added it.
    if (filter != null && !filter.accept(adapterItem)) {
      remove(adapterItem)
    } else {
      insertMatching(sourceIndex)
    }
  }

  override fun onItemRemoved(data: MutableList<T>, sourceIndex: Int) {
    // The item is already gone from the source, so whatever the source no longer holds goes.
    removeMismatched()
  }

  override fun onListChanged(data: MutableList<T>) {
    refresh()
  }

  override fun onItemRangeRemoved(data: MutableList<T>, positionStart: Int, toIndex: Int) {
    // The items are already gone from the source, so whatever the source no longer holds goes.
    removeMismatched()
  }

  override fun onItemRangeAdded(data: MutableList<T>, positionStart: Int, toIndex: Int) {
    for (index in positionStart until toIndex) {
      onItemAdded(data, index)
    }
  }
}
