/*
 * Shows a crop entry with CropMaskViewHolder and the CROP_MASK layout. Name building, config
 * lookup, selectability and parceling all come from CropItem, since no fields are added.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.viewholder.CropMaskViewHolder;
import cropresources.CropLayoutIds;

public class CropMaskItem extends CropItem {
  public static final Parcelable.Creator<CropMaskItem> CREATOR = new Parcelable.Creator<CropMaskItem>() {
    @Override
    public CropMaskItem createFromParcel(Parcel source) {
      return new CropMaskItem(source);
    }

    @Override
    public CropMaskItem[] newArray(int size) {
      return new CropMaskItem[size];
    }
  };

  /**
   * This is the only constructor declared here, and it reads a parcel, so instances come through
   * CREATOR.
   */
  protected CropMaskItem(Parcel in) {
    super(in);
  }

  @Override
  public Class getViewHolderClass() {
    return CropMaskViewHolder.class;
  }

  /**
   * Simple get Layout
   *
   * @return the Layout id as Integer
   */
  @Override
  public int getLayout() {
    return CropLayoutIds.CROP_MASK;
  }
}
