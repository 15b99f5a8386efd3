package ly.img.android.pesdk.ui.panels.item;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A thin line between groups of an option list. It takes no touches and no share of the free
 * length.
 */
public class SeparatorItem extends ItemsHelper {
  public static final Parcelable.Creator<SeparatorItem> CREATOR = new Parcelable.Creator<SeparatorItem>() {
    @Override
    public SeparatorItem createFromParcel(Parcel source) {
      return new SeparatorItem(source);
    }

    @Override
    public SeparatorItem[] newArray(int size) {
      return new SeparatorItem[size];
    }
  };

  /**
   * @param thickness the thickness of the line in dp, kept as the item's value
   */
  public SeparatorItem(int thickness) {
    super(thickness);
  }

  protected SeparatorItem(Parcel in) {
    super(in);
  }

  /**
   * The thickness in pixels, at least one.
   */
  @Override
  public int getSize() {
    return Math.max(1, Math.round(getValue() * Resources.getSystem().getDisplayMetrics().density));
  }

  @Override
  public boolean isSpaceFill() {
    return false;
  }

  @Override
  public int getLayout() {
    return SpaceItemLayouts.separator;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }
}
