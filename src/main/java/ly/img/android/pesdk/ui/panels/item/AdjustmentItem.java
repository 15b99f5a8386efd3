package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An adjustment of the adjustment tool (brightness, contrast, ...). The value is the adjustment id;
 * the slider of the tool runs from {@link #getMin()} to {@link #getMax()}.
 */
public class AdjustmentItem extends IntegerOptionItem {
  public static final Parcelable.Creator<AdjustmentItem> CREATOR = new Parcelable.Creator<AdjustmentItem>() {
    @Override
    public AdjustmentItem createFromParcel(Parcel source) {
      return new AdjustmentItem(source);
    }

    @Override
    public AdjustmentItem[] newArray(int size) {
      return new AdjustmentItem[size];
    }
  };

  private final float min;
  private final float max;

  /**
   * An adjustment over the full range -1 to 1.
   *
   * @param value      the adjustment id
   * @param titleResId the title as string resource id
   * @param icon       the image of the adjustment
   */
  public AdjustmentItem(int value, int titleResId, ImageSource icon) {
    super(value, titleResId, icon);
    this.min = -1f;
    this.max = 1f;
  }

  protected AdjustmentItem(Parcel in) {
    super(in);
    this.min = in.readFloat();
    this.max = in.readFloat();
  }

  public float getMin() {
    return min;
  }

  public float getMax() {
    return max;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeFloat(this.min);
    dest.writeFloat(this.max);
  }
}
