/*
 * Wraps one packed ARGB color as a parcelable asset config whose identifier is built from its
 * channels, so equal colors get equal identifiers. Parceling writes the base fields and then the
 * color, and reading follows the same order.
 */
package ly.img.android.pesdk.backend.model.config;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class ColorConfig extends AssetConfig2 {
  public static final Parcelable.Creator<ColorConfig> CREATOR = new Parcelable
    .Creator<ColorConfig>() {
    @Override
    public ColorConfig createFromParcel(Parcel source) {
      return new ColorConfig(source);
    }

    @Override
    public ColorConfig[] newArray(int size) {
      return new ColorConfig[size];
    }
  };
  private final int color;

  public ColorConfig(int color) {
    // The id lists channels in red, green, blue, alpha order, though the int packs alpha first;
    // 0xFFFF0000 becomes "color_rgba_255_0_0_255".
    super("color_rgba_" +
      Color.red(color) + "_" +
      Color.green(color) + "_" +
      Color.blue(color) + "_" +
      Color.alpha(color));
    this.color = color;
  }

  public int getColor() {
    return color;
  }

  protected ColorConfig(Parcel in) {
    super(in);
    // Must read after super(in), matching the write order in writeToParcel.
    this.color = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }

    ColorConfig that = (ColorConfig) o;

    // Equality needs both the base fields and the color to match, and hashCode mixes the same two
    // parts.
    return color == that.color;
  }

  @Override
  public final Class getConfigType() {
    return ColorConfig.class;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + color;
    return result;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(this.color);
  }
}
