package filters;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

import filter.FilterAsset;

/**
 * A filter that maps the brightness of each pixel onto a ramp from a dark to a light colour.
 */
public class DuoToneFilter extends FilterAsset {

  private final int lightColor;
  private final int darkColor;

  public DuoToneFilter(String id, @ColorInt int lightColor, @ColorInt int darkColor, float defaultIntensity) {
    super(id, defaultIntensity);
    this.lightColor = lightColor;
    this.darkColor = darkColor;
  }

  protected DuoToneFilter(Parcel in) {
    super(in);
    this.lightColor = in.readInt();
    this.darkColor = in.readInt();
  }

  /**
   * @return the colour of the brightest pixels
   */
  public int getLightColor() {
    return lightColor;
  }

  /**
   * @return the colour of the darkest pixels
   */
  public int getDarkColor() {
    return darkColor;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(lightColor);
    dest.writeInt(darkColor);
  }

  public static final Parcelable.Creator<DuoToneFilter> CREATOR = new Parcelable.Creator<DuoToneFilter>() {
    @Override
    public DuoToneFilter createFromParcel(Parcel source) {
      return new DuoToneFilter(source);
    }

    @Override
    public DuoToneFilter[] newArray(int size) {
      return new DuoToneFilter[size];
    }
  };
}
