package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A titled button with an image, for actions such as add, delete or flip. It is never the selected
 * item of its list.
 */
public class ImageSourceItem extends NonSelectableImageItem {
  public static final Parcelable.Creator<ImageSourceItem> CREATOR = new Parcelable.Creator<ImageSourceItem>() {
    @Override
    public ImageSourceItem createFromParcel(Parcel source) {
      return new ImageSourceItem(source);
    }

    @Override
    public ImageSourceItem[] newArray(int size) {
      return new ImageSourceItem[size];
    }
  };

  /**
   * @param value      the option id
   * @param titleResId the title as string resource id
   * @param icon       the image of the button
   */
  public ImageSourceItem(int value, int titleResId, ImageSource icon) {
    super(value, titleResId, icon);
  }

  protected ImageSourceItem(Parcel in) {
    super(in);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }
}
