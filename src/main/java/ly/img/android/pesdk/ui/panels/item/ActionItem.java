package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A toggle button that shows only an icon, for example undo or redo.
 */
public class ActionItem extends ToggleOptionItem {
  public static final Parcelable.Creator<ActionItem> CREATOR = new Parcelable.Creator<ActionItem>() {
    @Override
    public ActionItem createFromParcel(Parcel source) {
      return new ActionItem(source);
    }

    @Override
    public ActionItem[] newArray(int size) {
      return new ActionItem[size];
    }
  };

  /**
   * @param value     the option id
   * @param iconResId the image of the button as drawable resource id
   * @param enabled   the state it starts with, false for an undo that has nothing to undo yet
   */
  public ActionItem(int value, int iconResId, boolean enabled) {
    super(value, ImageSource.create(iconResId), enabled);
  }

  protected ActionItem(Parcel in) {
    super(in);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }
}
