package ly.img.android.pesdk.backend.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.MathContext;

import app.AppContext;
import core.ColorResources;

/**
 * Ratio configuration model
 */
public class CropRatioConfig extends AssetConfig2 {

  /**
   * Resolved from app resources when the class loads. Declared before FREE, because static fields
   * initialise in textual order and the constructors read it.
   */
  private static final int defaultColor = AppContext.getResources().getColor(ColorResources.defaultCropRatioColor);

  /**
   * The default free ration object
   */
  public static final CropRatioConfig FREE = new CropRatioConfig();

  public static final Parcelable.Creator<CropRatioConfig> CREATOR = new Parcelable
    .Creator<CropRatioConfig>() {
    @Override
    public CropRatioConfig createFromParcel(Parcel source) {
      return new CropRatioConfig(source);
    }

    @Override
    public CropRatioConfig[] newArray(int size) {
      return new CropRatioConfig[size];
    }
  };
  private final BigDecimal ratio;
  private final int ratioWidth;
  private final int ratioHeight;
  private final boolean locked;
  private final boolean swapOrientation;
  private final int color;
  private final float defaultPosition;
  private final boolean centered;

  /**
   * Marks the free ratio: ratio is null and width and height are -1, so isFree returns true and
   * getRatio reports zero.
   */
  private CropRatioConfig() {
    super("imgly_crop_free");
    this.ratio = null;
    this.ratioWidth = -1;
    this.ratioHeight = -1;
    this.locked = false;
    this.swapOrientation = false;
    this.color = defaultColor;
    this.defaultPosition = 0.5f;
    this.centered = false;
  }

  /**
   * Get the crop ratio decimal value
   *
   * @return The width divided by the height as decimal value, zero for the free ratio
   */
  public BigDecimal getRatio() {
    // Callers never get null. The free ratio reads as 0.
    return ratio == null ? BigDecimal.ZERO : ratio;
  }

  /**
   * Get the crop ratio height part as a natural value
   *
   * @return The height as non decimal value
   */
  public int getRatioHeight() {
    return ratioHeight;
  }

  /**
   * Get the color that is associated to this crop ration.
   *
   * @return The color to that this crop ratio is associated
   */
  public int getColor2() {
    return color;
  }

  /**
   * Get the default crop ratio position
   *
   * @return The default position
   */
  public float getDefaultPosition() {
    return defaultPosition;
  }

  /**
   * Get the crop ratio widths part as a natural value
   *
   * @return The width as non decimal value
   */
  public int getRatioWidth() {
    return ratioWidth;
  }

  /**
   * Check if this config is a free ration.
   * In this case the ration is null.
   *
   * @return true if this is the free ratio object
   */
  public boolean isFree() {
    return ratio == null;
  }

  /**
   * Check if the ratio is locked, so that it can not be changed by user actions.
   *
   * @return If the ratio is locked
   */
  public boolean isLocked() {
    return locked;
  }

  /**
   * The the default position is defined relativ to the center of the crop.
   *
   * @return if the default position should be relative to the image center
   */
  public boolean isCentered() {
    return this.centered;
  }

  /**
   * Check if the configured ratio orientation is swapped.
   *
   * @return true if the orientation is swapped
   */
  public boolean isSwapped() {
    return swapOrientation;
  }

  /**
   * Reads in exactly the order writeToParcel writes. Each boolean is one byte, and any nonzero
   * value means true.
   */
  protected CropRatioConfig(Parcel in) {
    super(in);
    // A free ratio was written as a null serializable and comes back null, so it is still free
    // after parceling.
    this.ratio = (BigDecimal) in.readSerializable();
    this.ratioWidth = in.readInt();
    this.ratioHeight = in.readInt();
    this.locked = in.readByte() != 0;
    this.swapOrientation = in.readByte() != 0;
    this.color = in.readInt();
    this.defaultPosition = in.readFloat();
    this.centered = in.readByte() != 0;
  }

  public CropRatioConfig(String identifier, int width, int height, boolean locked) {
    super(identifier);
    // Kept at 7 significant digits (DECIMAL32). For example, 16/9 gives 1.777778 and 4/3 gives
    // 1.333333. A height of zero throws ArithmeticException.
    this.ratio = BigDecimal.valueOf(width).divide(BigDecimal.valueOf(height), MathContext.DECIMAL32);
    ratioWidth = width;
    ratioHeight = height;
    this.locked = locked;
    swapOrientation = false;
    this.color = defaultColor;
    this.defaultPosition = 0.5f;
    this.centered = false;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public final Class getConfigType() {
    return CropRatioConfig.class;
  }

  @Override
  public int hashCode() {
    // Only ratio, width and height feed the hash; the other fields do not change it.
    int result = ratio != null ? ratio.hashCode() : 0;
    result = 31 * result + ratioWidth;
    result = 31 * result + ratioHeight;
    return result;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // This order is the contract the Parcel constructor reads back.
    dest.writeSerializable(this.ratio);
    dest.writeInt(this.ratioWidth);
    dest.writeInt(this.ratioHeight);
    dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
    dest.writeByte(this.swapOrientation ? (byte) 1 : (byte) 0);
    dest.writeInt(this.color);
    dest.writeFloat(this.defaultPosition);
    dest.writeByte(this.centered ? (byte) 1 : (byte) 0);
  }
}
