package frameconfig;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * One side of a part-based frame: a middle image that fills the side by its fill mode, with an
 * optional start and end image kept at their own aspect at the two ends of the side.
 */
public class FramePart implements Parcelable {
  @Nullable
  private final ImageSource startImage;
  private final ImageSource middleImage;
  private final FrameFillMode fillMode;
  @Nullable
  private final ImageSource endImage;

  /**
   * A side drawn from one image.
   */
  public FramePart(ImageSource middleImage, FrameFillMode fillMode) {
    this(null, middleImage, fillMode, null);
  }

  /**
   * A side drawn from a start image, a middle image that fills the space between, and an end image.
   */
  public FramePart(@Nullable ImageSource startImage, ImageSource middleImage, FrameFillMode fillMode, @Nullable ImageSource endImage) {
    this.startImage = startImage;
    this.middleImage = middleImage;
    this.fillMode = fillMode;
    this.endImage = endImage;
  }

  protected FramePart(Parcel in) {
    this.startImage = in.readParcelable(ImageSource.class.getClassLoader());
    this.middleImage = in.readParcelable(ImageSource.class.getClassLoader());
    this.fillMode = FrameFillMode.values()[in.readInt()];
    this.endImage = in.readParcelable(ImageSource.class.getClassLoader());
  }

  @Nullable
  public ImageSource getStartImage() {
    return startImage;
  }

  public ImageSource getMiddleImage() {
    return middleImage;
  }

  public FrameFillMode getFillMode() {
    return fillMode;
  }

  @Nullable
  public ImageSource getEndImage() {
    return endImage;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(startImage, flags);
    dest.writeParcelable(middleImage, flags);
    dest.writeInt(fillMode.ordinal());
    dest.writeParcelable(endImage, flags);
  }

  public static final Creator<FramePart> CREATOR = new Creator<FramePart>() {
    @Override
    public FramePart createFromParcel(Parcel source) {
      return new FramePart(source);
    }

    @Override
    public FramePart[] newArray(int size) {
      return new FramePart[size];
    }
  };
}
