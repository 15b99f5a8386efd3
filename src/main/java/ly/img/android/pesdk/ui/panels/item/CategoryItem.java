package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A category of a library (video clips, audio tracks): a titled entry whose items are shown when it
 * is chosen.
 */
public class CategoryItem extends ItemListItem {

  public static final Parcelable.Creator<CategoryItem> CREATOR = new Parcelable.Creator<CategoryItem>() {
    public CategoryItem createFromParcel(Parcel parcel) {
      return new CategoryItem(parcel);
    }

    public CategoryItem[] newArray(int size) {
      return new CategoryItem[size];
    }
  };

  /**
   * @param identifier the id of the category
   * @param name       the title
   * @param thumbnail  the image of the category
   * @param items      the items of the category
   */
  public CategoryItem(String identifier, String name, ImageSource thumbnail, List items) {
    super(identifier, name, thumbnail, items);
  }

  /**
   * A category without image.
   */
  public CategoryItem(String identifier, String name, List items) {
    this(identifier, name, null, items);
  }

  protected CategoryItem(Parcel parcel) {
    super(parcel);
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    super.writeToParcel(parcel, flags);
  }
}
