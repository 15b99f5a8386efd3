package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;
import filterresources.FilterLayoutIds;

/**
 * A ImageFilter Button with String Identifier
 */
public class FilterItem extends StringKeyItem {
  /**
   * Its own CREATOR keeps the FilterItem type on unparceling.
   */
  public static final Parcelable.Creator<FilterItem> CREATOR = new Parcelable.Creator<FilterItem>() {
    @Override
    public FilterItem createFromParcel(Parcel source) {
      return new FilterItem(source);
    }

    @Override
    public FilterItem[] newArray(int size) {
      return new FilterItem[size];
    }
  };

  public FilterItem(String identifier, int name) {
    super(identifier, name);
  }

  public FilterItem(String identifier, String name) {
    super(identifier, name);
  }

  protected FilterItem(Parcel in) {
    super(in);
  }

  @Override
  public Class getViewHolderClass() {
    return ImageFilterViewHolder.class;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  /**
   * Simple get Layout
   *
   * @return the Layout id as Integer
   */
  @Override
  public int getLayout() {
    return FilterLayoutIds.FILTER;
  }

  /**
   * Returns the folder sub item layout for that layout type, else the base layout
   *
   * @param layoutType the layout type
   * @return the layout resource id
   */
  @Override
  public int getLayout(String layoutType) {
    // A switch on a String throws NullPointerException for a null layoutType.
    switch (layoutType) {
      case "FLAVOR_OPTION_LIST_FOLDER_SUBITEM":
        return FilterLayoutIds.FILTER_FOLDER_SUBITEM;
      // Any other layout type gets the same layout as getLayout().
      default:
        return FilterLayoutIds.FILTER;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }
}
