/*
 * Wraps a blend mode as an asset that can be parcelled: the id goes through AssetConfig2 and the
 * mode as its enum ordinal, which the Parcel constructor reads back by index into
 * BlendMode.values().
 */
package ly.img.android.pesdk.backend.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import blending.BlendMode;

/**
 * A blend mode offered as an asset: its id and the mode.
 */
public class BlendModeAsset extends AssetConfig2 {

  private final BlendMode blendMode;

  public BlendModeAsset(String id, BlendMode blendMode) {
    super(id);
    this.blendMode = blendMode;
  }

  protected BlendModeAsset(Parcel in) {
    super(in);
    // This read must follow super(in), which reads the fields written first; an ordinal outside
    // the values throws ArrayIndexOutOfBoundsException.
    this.blendMode = BlendMode.values()[in.readInt()];
  }

  public BlendMode getBlendMode() {
    return blendMode;
  }

  @Override
  public Class<?> getConfigType() {
    return BlendModeAsset.class;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // This is written after the super fields, the order in which the Parcel constructor reads them
    // back.
    dest.writeInt(blendMode.ordinal());
  }

  public static final Parcelable.Creator<BlendModeAsset> CREATOR = new Parcelable.Creator<BlendModeAsset>() {
    @Override
    public BlendModeAsset createFromParcel(Parcel source) {
      return new BlendModeAsset(source);
    }

    @Override
    public BlendModeAsset[] newArray(int size) {
      return new BlendModeAsset[size];
    }
  };
}
