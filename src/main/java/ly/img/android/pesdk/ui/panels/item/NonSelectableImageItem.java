package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An IntegerOptionItem with a title and icon that reports itself as not selectable.
 */
public class NonSelectableImageItem extends IntegerOptionItem {
  public static final Parcelable.Creator<NonSelectableImageItem> CREATOR = new Parcelable.Creator<NonSelectableImageItem>() {
    @Override
    public NonSelectableImageItem createFromParcel(Parcel source) {
      return new NonSelectableImageItem(source);
    }

    @Override
    public NonSelectableImageItem[] newArray(int size) {
      return new NonSelectableImageItem[size];
    }
  };

  /**
   * Non selectable item with title and icon
   *
   * @param mode  the mode that this item change
   * @param name  the Title resId
   * @param icon  the image to display, could be null
   * @see #getThumbnailBitmap(int)
   */
  public NonSelectableImageItem(int mode, int name, ImageSource icon) {
    super(mode, name, icon);
  }

  protected NonSelectableImageItem(Parcel in) {
    super(in);
  }

  /**
   * Returns true if item is a selectable item
   *
   * @return -> true if item is selectable
   */
  @Override
  public boolean isSelectable() {
    // Returning false is the only behaviour this class adds.
    return false;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Adds no fields, so the parcel layout is IntegerOptionItem's.
    super.writeToParcel(dest, flags);
  }
}
