package filters;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;

import filter.FilterAsset;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A filter that looks each colour up in a colour table: an image of tiles, one tile per blue step,
 * each tile holding red along x and green along y.
 */
public class LutFilter extends FilterAsset {

  private final ImageSource lutSource;
  private final int horizontalTileCount;
  private final int verticalTileCount;
  private final int textureSize;

  /**
   * @param textureSize the side of one tile in pixels
   */
  public LutFilter(String id, @DrawableRes int lutRes, int horizontalTileCount, int verticalTileCount,
                   int textureSize, float defaultIntensity) {
    super(id, defaultIntensity);
    this.lutSource = ImageSource.create(lutRes);
    this.horizontalTileCount = horizontalTileCount;
    this.verticalTileCount = verticalTileCount;
    this.textureSize = textureSize;
  }

  protected LutFilter(Parcel in) {
    super(in);
    this.lutSource = in.readParcelable(ImageSource.class.getClassLoader());
    this.horizontalTileCount = in.readInt();
    this.verticalTileCount = in.readInt();
    this.textureSize = in.readInt();
  }

  /**
   * @return the colour table image, decoded at its own size
   */
  public Bitmap getLutImage() {
    return lutSource.getBitmap();
  }

  public int getHorizontalTileCount() {
    return horizontalTileCount;
  }

  public int getVerticalTileCount() {
    return verticalTileCount;
  }

  public int getTextureSize() {
    return textureSize;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(lutSource, flags);
    dest.writeInt(horizontalTileCount);
    dest.writeInt(verticalTileCount);
    dest.writeInt(textureSize);
  }

  public static final Parcelable.Creator<LutFilter> CREATOR = new Parcelable.Creator<LutFilter>() {
    @Override
    public LutFilter createFromParcel(Parcel source) {
      return new LutFilter(source);
    }

    @Override
    public LutFilter[] newArray(int size) {
      return new LutFilter[size];
    }
  };
}
