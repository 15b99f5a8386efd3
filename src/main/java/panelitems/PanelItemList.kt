package panelitems

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.ui.panels.item.SelectionHolder
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import ly.img.android.pesdk.utils.DataSourceArrayList

open class PanelItemList : DataSourceArrayList<StringKeyItem?> {
  /**
   * Maps identifier to item for findById. The first registered item wins, and a SelectionHolder is
   * indexed under each of its selection ids.
   */
  private val itemsById = HashMap<String?, StringKeyItem?>()

  constructor() {}
  constructor(items: MutableCollection<StringKeyItem?>) : super(items) {
    // The copied items are not added one by one, so they are indexed here.
    for (adapterItem in this) {
      registerById(adapterItem)
    }
  }
  constructor(capacity: Int) : super(capacity) {}

  /**
   * The index is read after the list data, in the same order writeToParcel wrote it.
   */
  protected constructor(source: Parcel) : super(source) {
    val size = source.readInt()
    for (i in 0 until size) {
      val key = source.readString()
      val v = source.readSerializable() as Class<*>?
      if (v != null)
        // A null class marks an entry written without a value, so no value is read for it.
        itemsById.put(key, source.readValue(v.classLoader) as StringKeyItem?)
    }
  }

  /**
   * Sets the new list as the underlying list and rebuilds the identifier index.
   */
  override fun setItems(list: MutableList<StringKeyItem?>) {
    super.setItems(list)
    itemsById.clear()
    for (adapterItem in this) {
      registerById(adapterItem)
    }
  }

  private fun registerById(adapterItem: StringKeyItem?) {
    if (adapterItem is SelectionHolder) {
      val selections = adapterItem.selections
      for (id in selections) {
        // Duplicate ids keep the earlier item, so findById returns the first one registered.
        if (!itemsById.containsKey(id)) {
          itemsById.put(id, adapterItem)
        }
      }
    } else {
      val id = adapterItem?.getIdentifier()
      if (!itemsById.containsKey(id)) {
        itemsById.put(id, adapterItem)
      }
    }
  }

  fun insertItem(position: Int, adapterItem: StringKeyItem?) {
    registerById(adapterItem)
    super.add(position, adapterItem)
  }

  fun addItem(adapterItem: StringKeyItem?): Boolean {
    registerById(adapterItem)
    return super.add(adapterItem)
  }

  fun containsItem(adapterItem: StringKeyItem?): Boolean {
    return super.contains(adapterItem)
  }

  /**
   * Find a [StringKeyItem] by the [StringKeyItem.getIdentifier]
   * This search is by default not recursive.
   *
   * @param identifier The identifier of the [StringKeyItem] to find
   * @param recursive Whether the items of folders are searched too
   * @return the first [StringKeyItem] found in the list with this identifier
   */
  @JvmOverloads
  fun findById(identifier: String?,
               recursive: Boolean = false): StringKeyItem? {
    // The index is checked first. Folders are searched only on a miss, and only one level deep,
    // because child lists are searched non-recursively.
    var item: StringKeyItem? = itemsById[identifier]
    if (item == null && recursive) {
      for (adapterItem in this) {
        if (adapterItem is FolderItem) {
          val childItem = adapterItem.items.findById(identifier)
          if (childItem != null) {
            item = childItem
            break
          }
        }
      }
    }
    return item
  }

  fun indexOfItem(adapterItem: StringKeyItem?): Int {
    return super.indexOf(adapterItem)
  }

  fun lastIndexOfItem(adapterItem: StringKeyItem?): Int {
    return super.lastIndexOf(adapterItem)
  }

  fun removeItem(adapterItem: StringKeyItem?): Boolean {
    // Throws on a null item.
    itemsById.remove(adapterItem!!.getIdentifier())
    val removed = super.remove(adapterItem)
    // The index is rebuilt so selection ids and items sharing the identifier stay correct.
    itemsById.clear()
    for (item in this) {
      registerById(item)
    }
    return removed
  }

  fun setItem(index: Int, adapterItem: StringKeyItem?): StringKeyItem? {
    val setItem = super.set(index, adapterItem)
    // The replaced item's id is dropped before the new item registers, so the new item can take
    // over the same id.
    itemsById.remove(setItem?.getIdentifier())
    registerById(adapterItem)
    return setItem
  }

  /**
   * Standard list mutators route through the *Item methods so the index stays in step with the
   * list.
   */
  override fun add(index: Int, element: StringKeyItem?) {
    insertItem(index, element)
  }

  override fun addAll(index: Int, elements: Collection<StringKeyItem?>): Boolean {
    val b = super.addAll(index, elements)
    for (item in elements) {
      registerById(item)
    }
    return b
  }

  override fun add(element: StringKeyItem?): Boolean {
    return addItem(element)
  }

  override fun addAll(elements: Collection<StringKeyItem?>): Boolean {
    val b = super.addAll(elements)
    for (item in elements) {
      registerById(item)
    }
    return b
  }

  override fun clear() {
    itemsById.clear()
    super.clear()
  }

  override fun contains(element: StringKeyItem?) =
          containsItem(element)

  override fun indexOf(element: StringKeyItem?) =
          indexOfItem(element)

  override fun lastIndexOf(element: StringKeyItem?) =
          lastIndexOfItem(element)

  /**
   * Removes the specified item from this list.
   *
   * @param element The item to remove.
   * @return `true` if the item was removed.
   */
  override fun remove(element: StringKeyItem?) =
          removeItem(element)

  /**
   * Removes all items in the specified collection from this list.
   *
   * @param elements The collection of items to remove.
   * @return true if something was removed.
   */
  override fun removeAll(elements: Collection<StringKeyItem?>): Boolean {
    val b = super.removeAll(elements)
    for (adapterItem in elements) {
      if (adapterItem != null) {
        itemsById.remove(adapterItem.getIdentifier())
      }
    }
    return b
  }

  /**
   * Removes items in the specified range from this list.
   *
   * @param fromIndex The index of the first component.
   * @param toIndex   The index one past the last component.
   */
  public override fun removeRange(fromIndex: Int, toIndex: Int) {
    for (i in fromIndex until toIndex) {
      // Identifiers are read before the range is removed, while the items can still be fetched.
      itemsById.remove(get(i)?.getIdentifier())
    }
    super.removeRange(fromIndex, toIndex)
  }

  override fun set(index: Int, element: StringKeyItem?): StringKeyItem? {
    return setItem(index, element)
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // The entry count comes first; the parcel constructor reads exactly this many entries.
    dest.writeInt(itemsById.size)
    for ((key, value) in itemsById) {
      dest.writeString(key)
      if (value != null) {
        dest.writeSerializable(value.javaClass)
        dest.writeValue(value)
      } else dest.writeSerializable(null)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<PanelItemList> =
            object : Parcelable.Creator<PanelItemList> {
              override fun createFromParcel(source: Parcel): PanelItemList {
                return PanelItemList(source)
              }

              override fun newArray(size: Int): Array<PanelItemList?> {
                return arrayOfNulls(size)
              }
            }

    @Throws(RuntimeException::class)
    @JvmStatic
    fun fromParcel(source: Parcel, loader: ClassLoader?): PanelItemList {
      return readFromParcel(source, loader)
    }

    @Throws(RuntimeException::class)
    fun readFromParcel(source: Parcel,
                       loader: ClassLoader?): PanelItemList {
      val count = source.readInt()
      // A negative count means a corrupt parcel, so reading stops with an exception.
      if (count < 0) throw RuntimeException("Is required to be not null")
      val aDataSourceList = PanelItemList(count)
      // Runs count times; items are appended in stream order and registered in the index.
      for (i in count downTo 1) {
        aDataSourceList.addItem(source.readValue(loader) as StringKeyItem?)
      }
      return aDataSourceList
    }
  }
}
