/*
 * Provides the fixed reset entry of the crop panel: a CropItem with the identifier
 * "imgly_crop_reset", the CropIds.RESET title and the reset drawable as its icon. It is not
 * selectable and adds nothing to the parcel.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import cropresources.CropIds;
import panelresources.DrawableIds;

public class CropResetItem extends CropItem {
  public static final Parcelable.Creator<CropResetItem> CREATOR = new Parcelable.Creator<CropResetItem>() {
    @Override
    public CropResetItem createFromParcel(Parcel source) {
      return new CropResetItem(source);
    }

    @Override
    public CropResetItem[] newArray(int size) {
      return new CropResetItem[size];
    }
  };

  /**
   * The identifier is a constant, so every instance carries the same key.
   */
  public CropResetItem() {
    super("imgly_crop_reset", CropIds.RESET,
        ImageSource.create(DrawableIds.RESET_IMAGE));
  }

  protected CropResetItem(Parcel in) {
    super(in);
  }

  /**
   * Returns true if item is a selectable item
   *
   * @return -> true if item is selectable
   */
  @Override
  public boolean isSelectable() {
    // Overrides CropItem, which returns true, so this entry reports itself as not selectable.
    return false;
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
