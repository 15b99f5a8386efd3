package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.ObviLixViewHolder;
import textdesignresources.TextLayoutIds;

/**
 * A text design item with a String Identifier
 */
public class ObviLixItem extends StringKeyItem {
  /**
   * Its own CREATOR keeps the ObviLixItem type across parceling. No fields are added, so the
   * parcel layout is StringKeyItem's.
   */
  public static final Parcelable.Creator<ObviLixItem> CREATOR = new Parcelable.Creator<ObviLixItem>() {
    @Override
    public ObviLixItem createFromParcel(Parcel source) {
      return new ObviLixItem(source);
    }

    @Override
    public ObviLixItem[] newArray(int size) {
      return new ObviLixItem[size];
    }
  };

  public ObviLixItem(String identifier, int name, ImageSource icon) {
    super(identifier, name, icon);
  }

  protected ObviLixItem(Parcel in) {
    super(in);
  }


  /**
   * Bound with ObviLixViewHolder and the TEXT_DESIGN layout.
   */
  @Override
  public Class getViewHolderClass() {
    return ObviLixViewHolder.class;
  }

  /**
   * Selectable, unlike ToolItem.
   */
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
    return TextLayoutIds.TEXT_DESIGN;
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
