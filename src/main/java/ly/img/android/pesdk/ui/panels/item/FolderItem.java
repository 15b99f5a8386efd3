package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.FolderViewHolder;
import panelitems.PanelItemList;
import uiresources.LayoutIds2;

/**
 * FolderItem that groups other items
 */
public class FolderItem extends StringKeyItem {

  public static final Parcelable.Creator<FolderItem> CREATOR
      = new Parcelable.Creator<FolderItem>() {
    public FolderItem createFromParcel(Parcel in) {
      return new FolderItem(in);
    }

    public FolderItem[] newArray(int size) {
      return new FolderItem[size];
    }
  };

  /**
   * Creates a new FolderItem
   *
   * @param id   The Id of the FolderItem
   * @param name The resource id of the name of the FolderItem
   * @param icon The icon of the FolderItem
   * @param list The Items inside this FolderItem
   */
  public FolderItem(String id, int name, ImageSource icon, List list) {
    super(id, name, icon);
    items = new PanelItemList(list);
  }

  /**
   * Creates a new FolderItem
   *
   * @param id   The Id of the FolderItem
   * @param name The name of the FolderItem
   * @param icon The icon of the FolderItem
   * @param list The Items inside this FolderItem
   */
  public FolderItem(String id, String name, ImageSource icon, List list) {
    super(id, name, icon);
    items = new PanelItemList(list);
  }

  /**
   * This field is not written to the Parcel, so a FolderItem rebuilt from a Parcel always starts
   * unselected.
   */
  private boolean selected = false;
  private PanelItemList items;

  protected FolderItem(Parcel in) {
    super(in);
    // The order of reads must mirror writeToParcel: first the fields of super, then the child
    // list. The children are read with the StringKeyItem class loader.
    items = PanelItemList.fromParcel(in, StringKeyItem.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // The child list must come after the fields of super, because the Parcel constructor reads
    // them in that order.
    dest.writeList(this.items);
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public int getLayout() {
    return LayoutIds2.folderItem;
  }

  @Override
  public Class getViewHolderClass() {
    return FolderViewHolder.class;
  }

  /**
   * Returns the Items inside this FolderItem
   *
   * @return PanelItemList
   */
  public PanelItemList getItems() {
    return items;
  }

  /**
   * Returns the amount of Items inside this FolderItem
   *
   * @return int the amount
   */
  public int getItemCount() {
    // A null list counts as zero items here.
    return items == null ? 0 : items.size();
  }

  /**
   * Returns if this FolderItem is selected
   *
   * @return boolean if selected
   */
  public boolean isSelected() {
    return selected;
  }

  /**
   * Sets if this FolderItem is selected or not
   *
   * @param selected the new selection state
   */
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * Returns if this FolderItem contains a give StringKeyItem
   *
   * @param item the StringKeyItem to check for
   * @return boolean if contains
   */
  public boolean containsItem(StringKeyItem item) {
    // Membership is decided by identifier through findById, so a different instance with the same
    // identifier counts as contained.
    return getItems().findById(item.getIdentifier()) != null;
  }
}
