/*
 * A string-keyed panel item that is never selectable and is drawn with the defaultItem layout
 * through DefaultViewHolder. It writes nothing to a Parcel beyond what StringKeyItem writes, so
 * the parcel constructor only hands the Parcel to super.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;
import uiresources.LayoutIds2;

/**
 * DefaultItem extends the StringKeyItem and is not selectable
 */
public class DefaultItem extends StringKeyItem {

  public static final Parcelable.Creator<DefaultItem>
      CREATOR = new Parcelable.Creator<DefaultItem>() {
    public DefaultItem createFromParcel(Parcel in) {
      return new DefaultItem(in);
    }

    public DefaultItem[] newArray(int size) {
      return new DefaultItem[size];
    }
  };

  protected DefaultItem(Parcel in) {
    super(in);
  }

  /**
   * Creates a new DefaultItem
   *
   * @param id The identifier of the DefaultItem
   */
  public DefaultItem(String id, int name, ImageSource icon) {
    super(id, name, icon);
  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Must stay in step with the Parcel constructor: if a field is written here,
    // DefaultItem(Parcel) has to read it back in the same order.
    super.writeToParcel(dest, flags);
  }

  @Override
  public boolean isSelectable() {
    // Returning false means taps on this item are not expected to mark it as chosen.
    return false;
  }

  @Override
  public int getLayout() {
    return LayoutIds2.defaultItem;
  }

  @Override
  public Class getViewHolderClass() {
    return DefaultViewHolder.class;
  }
}
