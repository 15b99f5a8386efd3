/*
 * An integer option item with a static thumbnail, drawn with the optionItem layout. Whether it can
 * be selected depends only on its value. Parceling adds nothing to what IntegerOptionItem writes.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import uiresources.LayoutIds2;

/**
 * Option item with a static thumbnail
 */
@SuppressWarnings("WeakerAccess")
public class ShapeItem extends IntegerOptionItem {

  public static final Creator<ShapeItem> CREATOR = new Creator<ShapeItem>() {
    public ShapeItem createFromParcel(Parcel in) {
      return new ShapeItem(in);
    }

    public ShapeItem[] newArray(int size) {
      return new ShapeItem[size];
    }
  };

  public ShapeItem(int value, int nameResId, ImageSource imageSource) {
    super(value, nameResId, imageSource);
  }

  protected ShapeItem(Parcel in) {
    super(in);
  }

  @Override
  public boolean hasStaticThumbnail() {
    return true;
  }

  @Override
  public boolean isSelectable() {
    // Only the values 4 and 3 are selectable. For example, value 1 returns false, so such an item
    // acts as a plain button.
    return value == 4 || value == 3;
  }

  @Override
  public int getLayout() {
    return LayoutIds2.optionItem;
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
