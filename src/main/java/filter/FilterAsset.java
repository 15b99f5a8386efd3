package filter;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.config.AssetConfig2;

/**
 * A filter of the filter tool: an asset with the intensity the tool starts it at and the slider
 * point at which the filter has no effect. {@link #NONE} is the filter that changes nothing.
 */
public class FilterAsset extends AssetConfig2 {

  /**
   * The filter that changes nothing; it has no intensity to set.
   */
  public static final FilterAsset NONE = new FilterAsset("imgly_filter_none", 1f, 0f, false);

  private final float defaultIntensity;
  private final float neutralPoint;
  private final boolean intensityAdjustable;

  /**
   * @param defaultIntensity the intensity (0..1) the filter starts at when picked
   */
  public FilterAsset(String id, float defaultIntensity) {
    this(id, defaultIntensity, 0f, true);
  }

  protected FilterAsset(String id, float defaultIntensity, float neutralPoint, boolean intensityAdjustable) {
    super(id);
    this.defaultIntensity = defaultIntensity;
    this.neutralPoint = neutralPoint;
    this.intensityAdjustable = intensityAdjustable;
  }

  /**
   * Reads in the order writeToParcel writes: intensity, neutral point, adjustable flag.
   */
  protected FilterAsset(Parcel in) {
    super(in);
    this.defaultIntensity = in.readFloat();
    this.neutralPoint = in.readFloat();
    this.intensityAdjustable = in.readByte() != 0;
  }

  public float getDefaultIntensity() {
    return defaultIntensity;
  }

  /**
   * @return the slider point (0..1) at which the filter has no effect
   */
  public float getNeutralPoint() {
    return neutralPoint;
  }

  /**
   * @return true when the filter's intensity can be set
   */
  public boolean hasIntensity() {
    return intensityAdjustable;
  }

  @Override
  public Class<?> getConfigType() {
    return FilterAsset.class;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeFloat(defaultIntensity);
    dest.writeFloat(neutralPoint);
    dest.writeByte(intensityAdjustable ? (byte) 1 : (byte) 0);
  }

  public static final Parcelable.Creator<FilterAsset> CREATOR = new Parcelable.Creator<FilterAsset>() {
    @Override
    public FilterAsset createFromParcel(Parcel source) {
      FilterAsset asset = new FilterAsset(source);
      // The filter that changes nothing stays the one instance, so identity checks hold.
      return NONE.equals(asset) ? NONE : asset;
    }

    @Override
    public FilterAsset[] newArray(int size) {
      return new FilterAsset[size];
    }
  };
}
