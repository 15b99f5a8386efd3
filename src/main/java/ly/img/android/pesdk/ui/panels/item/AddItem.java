package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

import el.DrawableIds;
import xl.ItemLayoutIds;
import xl.StringIds;

/**
 * The entry of a library list that lets the user add own items, for example video clips. It looks
 * like the add entry of the sticker categories and is never the selected item.
 */
public class AddItem extends StringKeyItem {

  public static final Parcelable.Creator<AddItem> CREATOR = new Parcelable.Creator<AddItem>() {
    public AddItem createFromParcel(Parcel parcel) {
      return new AddItem(parcel);
    }

    public AddItem[] newArray(int size) {
      return new AddItem[size];
    }
  };

  public AddItem() {
    super("imgly_add_personal_item", StringIds.a, ImageSource.create(DrawableIds.j));
  }

  protected AddItem(Parcel parcel) {
    super(parcel);
  }

  @Override
  public int getLayout() {
    return ItemLayoutIds.c;
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    super.writeToParcel(parcel, flags);
  }
}
