package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A titled button whose image is a drawable resource. It is never the selected item of its list.
 */
public class IconOptionItem extends NonSelectableImageItem {
  public static final Parcelable.Creator<IconOptionItem> CREATOR = new Parcelable.Creator<IconOptionItem>() {
    @Override
    public IconOptionItem createFromParcel(Parcel source) {
      return new IconOptionItem(source);
    }

    @Override
    public IconOptionItem[] newArray(int size) {
      return new IconOptionItem[size];
    }
  };

  /**
   * @param value      the option id
   * @param titleResId the title as string resource id
   * @param iconResId  the image as drawable resource id
   */
  public IconOptionItem(int value, int titleResId, int iconResId) {
    super(value, titleResId, ImageSource.create(iconResId));
  }

  protected IconOptionItem(Parcel in) {
    super(in);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }
}
