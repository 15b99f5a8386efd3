package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An option that shows a colour and holds a value between 0 and 1 that a slider of the panel sets
 * and reads.
 */
public class ValueOption extends IntegerOptionItem {
  public static final Parcelable.Creator<ValueOption> CREATOR = new Parcelable.Creator<ValueOption>() {
    @Override
    public ValueOption createFromParcel(Parcel source) {
      return new ValueOption(source);
    }

    @Override
    public ValueOption[] newArray(int size) {
      return new ValueOption[size];
    }
  };

  private int color;
  private float sliderValue;

  /**
   * @param value the option id
   * @param color the colour the option shows
   */
  public ValueOption(int value, int color) {
    super(value);
    this.color = color;
  }

  protected ValueOption(Parcel in) {
    super(in);
    this.color = in.readInt();
    this.sliderValue = in.readFloat();
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public float getSliderValue() {
    return sliderValue;
  }

  public void setValue(float sliderValue) {
    this.sliderValue = sliderValue;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(color);
    dest.writeFloat(sliderValue);
  }
}
