/*
 * Marks a color choice as an option entry and reuses ColorItem for everything else. It binds
 * ColorViewHolder with the COLOR layout, and its parcel layout is ColorItem's because it adds no
 * fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.config.ColorConfig;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import panelresources.LayoutIds;

public class ColorOptionItem extends ColorItem {
  /**
   * Its own CREATOR rebuilds a ColorOptionItem rather than a plain ColorItem. Equality still comes
   * from ColorItem, so it matches any ColorItem with an equal config.
   */
  public static final Parcelable.Creator<ColorOptionItem> CREATOR = new Parcelable.Creator<ColorOptionItem>() {
    @Override
    public ColorOptionItem createFromParcel(Parcel source) {
      return new ColorOptionItem(source);
    }

    @Override
    public ColorOptionItem[] newArray(int size) {
      return new ColorOptionItem[size];
    }
  };

  public ColorOptionItem(int titleResId, ColorConfig config) {
    super(titleResId, config);
  }

  protected ColorOptionItem(Parcel in) {
    super(in);
  }

  public ColorOptionItem(String identifier, ColorConfig config) {
    super(identifier, config);
  }

  @Override
  public Class getViewHolderClass() {
    return ColorViewHolder.class;
  }

  /**
   * Simple get Layout
   *
   * @return the Layout id as Integer
   */
  @Override
  public int getLayout() {
    return LayoutIds.COLOR;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }
}
